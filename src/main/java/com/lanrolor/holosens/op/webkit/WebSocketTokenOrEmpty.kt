/*
 * Returns the WebSocket token, or an empty string when the client gives none.
 */
package com.lanrolor.holosens.op.webkit

import core.serve.client.MessageClient

suspend fun getStorageImTokenBody(): String {
  return MessageClient.getWebSocketToken() ?: ""
}
