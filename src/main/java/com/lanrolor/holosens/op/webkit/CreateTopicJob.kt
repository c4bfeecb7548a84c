/*
 * Creates a topic from a JSON array of user strings and hands the new topic, as JSON, to the named
 * JavaScript callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.client.MessageClient
import core.serve.vo.Topic
import timber.log.Timber

class CreateTopicJob(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge
    , private val callBack: String
    , private val users: String) {
    suspend fun run() {
        try {
            // If createTopic returns null, the ?.let is skipped and the callback receives null
            // rather than a JSON string.
            bridge.evaluateCallBackObj(callBack, JSON.fromJson<List<String>>(users, object : TypeToken<List<String>>() {}.type).let { MessageClient.createTopic(it) }?.let { topic: Topic ->
                JSON.toJson(topic)
            })
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
