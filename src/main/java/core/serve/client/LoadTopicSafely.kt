package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * @Description: Calls loadTopicById on the serve, on the IO dispatcher.
 * Returns the result of the underlying serve call, or null on any exception.
 */
internal suspend fun loadTopicSafely(topicId: Long): Boolean? = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().loadTopicById(topicId)
    } catch (e: Exception) {
        Timber.e(e)
        // Null marks an exception, unlike a false result, which comes straight from the serve
        // call.
        null
    }
}
