/*
 * Queries chat history for a topic and keyword and passes it as JSON to a JavaScript callback via
 * the bridge.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import core.common.JSON
import core.serve.client.MessageClient

import timber.log.Timber

internal suspend fun queryChatHistoryBody(activity: AppCompatActivity,
                                     bridge: JavaScriptBridge,
                                     callBack: String,
                                     topicId: String,
                                     keyword: String) = try {
    // A non-numeric topicId throws here, so the exception is logged and the callback never runs.
    val list = MessageClient.queryChatHistory(topicId.toLong(), keyword)
    bridge.evaluateCallBackObj(callBack, list?.let { JSON.toJson(it) })
}catch (e:Exception){ Timber.e(e)
}
