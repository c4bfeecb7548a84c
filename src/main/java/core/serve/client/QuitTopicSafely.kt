package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * @Description: Calls quitTopic on the serve, on the IO dispatcher.
 * Returns the result of the underlying serve call, or null on any exception.
 */
internal suspend fun quitTopicSafely(topicId: Long): Boolean? = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().quitTopic(topicId)
    } catch (e: Exception) {
        Timber.e(e)
        // Null signals an exception, kept apart from whatever Boolean the serve call itself
        // returns.
        null
    }
}
