package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

suspend fun CoroutineScope.setTopicFixTopBody(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    enable: Int,
) {
    try {
        // Only enable == 1 pins the topic, and any other value unpins it. JS receives the server's
        // true or false.
        bridge.evaluateCallBackObj(
            callBack,
            MessageClient.setTopicFixTop(topicId.toLong(), enable == 1) == true
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
