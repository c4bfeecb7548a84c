package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

suspend fun CoroutineScope.setTopicNameBody(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    name: String,
) {
    try {
        // JS receives the server's true or false. A non-numeric topicId throws, is only logged,
        // and skips the callback.
        bridge.evaluateCallBackObj(
            callBack,
            MessageClient.setTopicName(topicId.toLong(), name) == true
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
