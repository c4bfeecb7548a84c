/*
 * Calls MessageClient.queryMessageList from minId inside the activity's lifecycleScope and sends
 * the result to the JavaScript callback as JSON, logging any failure.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import core.common.JSON
import core.serve.client.MessageClient
import kotlinx.coroutines.launch
import timber.log.Timber

fun queryMessageListBody(
    activity: AppCompatActivity,
    javaScriptBridge: JavaScriptBridge,
    callBack: String?,
    topicId: String,
    minId: String,
    size: Int
) = activity.lifecycleScope.launch {
    try {
        val data = MessageClient.queryMessageList(topicId.toLong(), minId.toLong(), size)
        // A null list is not serialized and is passed on as null.
        javaScriptBridge.evaluateCallBackObj(callBack, data?.let { JSON.toJson(it) })
    } catch (ex: Exception) {
        Timber.e(ex)
    }
}
