/*
 * Starts the web socket client with the device type and token, blocking the calling thread.
 */
package core.serve.stub

import core.serve.ws.startWebSocket
import kotlinx.coroutines.runBlocking
import timber.log.Timber

internal fun ICoreStub.startWebSocketBlocking(mobileDeviceType: Int, mobileDeviceToken: String) =
  runBlocking {
    try {
      Timber.e("ICoreStub startWebSocket ")
      // A null mJWebSocketClient skips the call, so the result is null, as when an exception is
      // caught.
      mJWebSocketClient?.startWebSocket(mobileDeviceType, mobileDeviceToken)
    } catch (e: Exception) {
      Timber.e(e)
      null
    }
  }
