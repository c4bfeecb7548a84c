package core.serve.stub

import core.serve.repository.net.setTopicFixTopBody
import timber.log.Timber

/**
 * Pins or unpins a topic as enable says; null, unlike false, means the call threw and was logged.
 */
internal suspend fun ICoreStub.setTopicFixTopSafely(topicId: Long, enable: Boolean): Boolean? = try {
    mTopicServe.setTopicFixTopBody(topicId, enable)
} catch (e: Exception) {
    Timber.e(e)
    null
}
