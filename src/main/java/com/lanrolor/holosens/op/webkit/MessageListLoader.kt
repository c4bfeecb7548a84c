/*
 * Loads message topics and sends their JSON to the named JavaScript callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.MessageClient
import timber.log.Timber

/**
 * 加载消息列表
 */
internal suspend fun getMessageListDataBody(activity: AppCompatActivity, bridge: JavaScriptBridge, callBack: String) {
    try {
        val list = MessageClient.getMessageTopics()
        // If no topic list comes back, evaluateCallBackObj is still called, with null as the
        // payload.
        bridge.evaluateCallBackObj(
            callBack,
            list?.run { JSON.toJson(list) })
    } catch (e: Exception) {
        Timber.e(e)
    }
}
