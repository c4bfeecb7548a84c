/*
 * Sends text to a topic and passes the server's reply, as JSON, to the named JS callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.MessageClient
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

suspend fun CoroutineScope.sendMessageTextBody(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    content: String,
) {
    try {
        // A null reply passes as null; a non-numeric topicId throws, is logged, and skips the
        // callback.
        bridge.evaluateCallBackObj(
            callBack,
            MessageClient.sendWebSocketText(
                topicId.toLong(),
                content
            )?.let { JSON.toJson(it) },
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
