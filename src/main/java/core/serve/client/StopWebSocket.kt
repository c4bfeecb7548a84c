/*
 * Stops the web socket through the client's serve on the IO dispatcher; any exception is logged
 * and yields null.
 */
package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 停止网络服务
 */
internal suspend fun stopWebSocket(): Boolean? = withContext(Dispatchers.IO) {
    val serve = try {
        CoreServe.mClient.getServe()
    } catch (e: Exception) {
        Timber.e(e)
        return@withContext null
    }
    // Otherwise the serve's own Boolean result is returned.
    return@withContext try {
        serve.stopWebSocket()
    } catch (e: Exception) {
        Timber.e(e)
        return@withContext null
    }
}
