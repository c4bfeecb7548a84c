package core.serve.stub

import core.serve.repository.net.setTopicNameSuspend
import timber.log.Timber

/**
 * Renames a topic through setTopicNameSuspend; returns its result, or null if it threw, after
 * logging.
 */
internal suspend fun ICoreStub.setTopicNameSafely(topicId: Long, name: String): Boolean? = try {
    mTopicServe.setTopicNameSuspend(topicId, name)
} catch (e: Exception) {
    Timber.e(e)
    null
}
