/*
 * Stops the web socket client while blocking the caller; a null client or a caught exception gives
 * null.
 */
package core.serve.stub

import core.serve.ws.stopWebSocket
import kotlinx.coroutines.runBlocking
import timber.log.Timber

internal fun ICoreStub.stopWebSocketBlocking() = runBlocking {
  try {
    Timber.e("ICoreStub stopWebSocket ")
    mJWebSocketClient?.stopWebSocket()
  } catch (e: Exception) {
    Timber.e(e)
    null
  }
}
