package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * @Description: Calls kickOutTopic on the serve, on the IO dispatcher.
 * Returns the result of the underlying serve call, or null on any exception.
 */
internal suspend fun kickOutTopicSafely(topicId: Long, users: List<String>): Boolean? = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().kickOutTopic(topicId, users)
    } catch (e: Exception) {
        Timber.e(e)
        // Null is returned only when the call throws, so callers can tell a failure apart from a
        // false result.
        null
    }
}
