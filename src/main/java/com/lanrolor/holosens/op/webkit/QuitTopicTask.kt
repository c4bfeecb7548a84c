/*
 * Asks MessageClient to quit the given topic inside the activity's lifecycleScope and reports its
 * return value to the JavaScript callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import core.serve.client.MessageClient
import kotlinx.coroutines.launch
import timber.log.Timber

fun quitTopicBody(
    activity: AppCompatActivity,
    javaScriptBridge: JavaScriptBridge,
    callBack: String?,
    topicId: String
) = activity.lifecycleScope.launch {
    // A non-numeric topicId throws at toLong before the request, so only a log entry results.
    try {
        val res = MessageClient.quitTopic(topicId.toLong())
        javaScriptBridge.evaluateCallBackObj(callBack, res)
    } catch (ex: Exception) {
        Timber.e(ex)
    }
}
