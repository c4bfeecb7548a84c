package core.serve.stub

import core.serve.repository.net.setTopicManagerWithToken
import timber.log.Timber

/**
 * Sets a topic's manager by username; returns the call's result, or null after logging an
 * exception.
 */
internal suspend fun ICoreStub.setTopicManagerSafely(topicId: Long, username: String): Boolean? = try {
    // mTopicServe is both the receiver and the third argument.
    mTopicServe.setTopicManagerWithToken(topicId, username, mTopicServe)
} catch (e: Exception) {
    Timber.e(e)
    null
}
