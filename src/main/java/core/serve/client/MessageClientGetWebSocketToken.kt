/*
 * Fetches the WebSocket token from the remote service, logging any exception and returning null
 * instead.
 */
package core.serve.client

import core.serve.CoreServe
import timber.log.Timber

internal class MessageClientGetWebSocketToken {

    suspend fun load(): String? {
        return try {
            CoreServe.mClient.getServe().webSocketToken
        } catch (exception: Exception) {
            Timber.e(exception)
            return null
        }
    }
}
