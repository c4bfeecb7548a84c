/*
 * Removes a list of users from a topic and passes the client's result to the page callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.client.MessageClient
import timber.log.Timber

suspend fun kickOutTopicBody(
  activity: AppCompatActivity,
  bridge: JavaScriptBridge,
  callBack: String,
  topicId: String,
  users: String
) {
  try {
    val id = topicId.toLong()
    // users must be a JSON array of strings; bad JSON or a non-numeric topicId throws, so the
    // callback is never invoked.
    val u: MutableList<String> = JSON.fromJson(users, object : TypeToken<List<String>>() {}.type)
    bridge.evaluateCallBackObj(
      callBack, MessageClient.kickOutTopic(id, u)
    )
  } catch (e: Exception) {
    Timber.e(e)
  }
}
