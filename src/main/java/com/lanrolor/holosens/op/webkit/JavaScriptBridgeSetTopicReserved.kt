package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import timber.log.Timber

/**
 * Only enable == 1 means reserved; the page receives the server's true or false.
 */
internal suspend fun AppCompatActivity.setTopicReserved(
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    enable: Int
) {
    try {
        // A non-numeric topicId throws before this call, so no reply reaches the page.
        bridge.evaluateCallBackObj(
            callBack,
            MessageClient.setTopicReserved(topicId.toLong(), enable == 1) == true
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
