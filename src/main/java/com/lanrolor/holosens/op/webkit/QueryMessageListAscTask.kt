/*
 * Fetches a message list via MessageClient.queryMessageListAsc inside the activity's
 * lifecycleScope and hands it as JSON to the named JavaScript callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import core.common.JSON
import core.serve.client.MessageClient
import kotlinx.coroutines.launch
import timber.log.Timber

fun queryMessageListAscBody(
    activity: AppCompatActivity,
    javaScriptBridge: JavaScriptBridge,
    callBack: String?,
    topicId: String,
    maxId: String,
    size: Int
) = activity.lifecycleScope.launch {
    try {
        // A non-numeric topicId or maxId makes toLong throw, so the catch logs it and no callback
        // runs.
        val data = MessageClient.queryMessageListAsc(topicId.toLong(), maxId.toLong(), size)
        javaScriptBridge.evaluateCallBackObj(callBack, data?.let { JSON.toJson(it) })
    } catch (ex: Exception) {
        Timber.e(ex)
    }
}
