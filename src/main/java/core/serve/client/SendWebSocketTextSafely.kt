package core.serve.client

import core.serve.CoreServe
import core.serve.vo.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * @Description: Calls sendWebSocketText on the serve, on the IO dispatcher.
 * Returns the result of the underlying serve call, or null on any exception.
 */
internal suspend fun sendWebSocketTextSafely(topicId: Long, content: String): Message? = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().sendWebSocketText(topicId, content)
    } catch (e: Exception) {
        Timber.e(e)
        // Null means the send threw, so no Message comes back for this text.
        null
    }
}
