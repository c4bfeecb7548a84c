/*
 * Fetches a topic's user dictionary via MessageClient.getTopicUserDict in the activity's
 * lifecycleScope and forwards it to the JavaScript callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import core.serve.client.MessageClient
import kotlinx.coroutines.launch
import timber.log.Timber

fun queryTopicUserBody(
    activity: AppCompatActivity,
    javaScriptBridge: JavaScriptBridge,
    callBack: String?,
    topicId: String
) = activity.lifecycleScope.launch {
    try {
        val res = MessageClient.getTopicUserDict(topicId.toLong())
        // The result is passed as returned, without JSON.toJson, unlike the list queries.
        javaScriptBridge.evaluateCallBackObj(callBack, res)
    } catch (ex: Exception) {
        Timber.e(ex)
    }
}
