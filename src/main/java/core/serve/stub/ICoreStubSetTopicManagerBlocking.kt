package core.serve.stub

import timber.log.Timber

internal suspend fun ICoreStub.setTopicManagerBlocking(topicId: Long, username: String): Boolean? = try {
    // Passes setTopicManager's result through; exceptions are logged, returning null instead.
    mTopicServe.setTopicManager(topicId, username)
} catch (e: Exception) {
    Timber.e(e)
    null
}
