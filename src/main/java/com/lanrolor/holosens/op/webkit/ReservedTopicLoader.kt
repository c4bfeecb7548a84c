/*
 * Loads reserved topics without forcing a refresh and sends their JSON to the named JavaScript
 * callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.MessageClient
import timber.log.Timber

internal suspend fun getReservedTopicBody(activity: AppCompatActivity, bridge: JavaScriptBridge, callBack: String) {
    try {
        val list = MessageClient.getReservedTopic(false)
        // A null result is passed on as null, and exceptions are only logged.
        bridge.evaluateCallBackObj(
            callBack,
            list?.run { JSON.toJson(list) })
    } catch (e: Exception) {
        Timber.e(e)
    }
}
