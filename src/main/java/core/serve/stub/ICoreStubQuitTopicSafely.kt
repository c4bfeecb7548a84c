/*
 * Returns quitTopic's result as is, or null once a thrown exception is logged.
 */
package core.serve.stub

import timber.log.Timber

internal suspend fun ICoreStub.quitTopicSafely(topicId: Long): Boolean? = try {
    mTopicServe.quitTopic(topicId)
} catch (e: Exception) {
    Timber.e(e)
    null
}
