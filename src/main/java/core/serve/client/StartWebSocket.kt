/*
 * Moves startWebSocketBlock onto Dispatchers.IO and returns its Boolean or null unchanged.
 */
package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoreServe.startWebSocket(mobileDeviceType: Int, mobileDeviceToken: String): Boolean? = withContext(Dispatchers.IO) {
    startWebSocketBlock(mobileDeviceType, mobileDeviceToken)
}
