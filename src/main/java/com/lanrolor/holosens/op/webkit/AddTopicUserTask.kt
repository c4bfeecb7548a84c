/*
 * Parses the topic id and the JSON array of user ids, adds those users to the topic through
 * MessageClient, and passes the result to the page's callback as JSON text. A number or JSON that
 * cannot be parsed, or a failing call, is only logged, and the callback is not run.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.client.MessageClient
import timber.log.Timber

/**
 * 添加话题成员，回调添加后的成员列表；服务器拒绝时回调 undefined
 */
internal suspend fun addTopicUserBody(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    users: String
) {
    try {
        val id = topicId.toLong()
        val u: List<String> = JSON.fromJson(users, object : TypeToken<List<String>>() {}.type)
        bridge.evaluateCallBackObj(callBack, MessageClient.addTopicUser(id, u)?.let { JSON.toJson(it) })
    } catch (e: Exception) {
        Timber.e(e)
    }
}
