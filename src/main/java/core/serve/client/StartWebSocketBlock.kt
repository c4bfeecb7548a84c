/*
 * Calls startWebSocket on the serve client with the device type and token; startWebSocket runs it
 * on the IO dispatcher.
 */
package core.serve.client

import core.serve.CoreServe
import timber.log.Timber

internal suspend fun startWebSocketBlock(mobileDeviceType: Int, mobileDeviceToken: String): Boolean? {
    return try {
        val core = CoreServe.mClient.getServe()
        core.startWebSocket(mobileDeviceType, mobileDeviceToken)
    } catch (e: Exception) {
        Timber.e(e)
        // Only Exception subclasses are caught here; other Throwables still reach the caller.
        null
    }
}
