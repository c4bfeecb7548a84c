package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

suspend fun CoroutineScope.setTopicFixTopInlined(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    enable: Int,
) {
    try {
        // Only enable == 1 pins the topic, and any other value unpins it. JS receives true when
        // setTopicFixTop returns non-null.
        bridge.evaluateCallBackObj(
            callBack,
            MessageClient.setTopicFixTop(topicId.toLong(), enable == 1) != null
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
