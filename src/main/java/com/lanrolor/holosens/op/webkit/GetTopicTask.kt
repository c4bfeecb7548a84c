/*
 * Looks up a topic by numeric id and passes it to the page callback named by callBack as JSON.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.MessageClient
import timber.log.Timber

suspend fun getTopicBody(
  activity: AppCompatActivity,
  bridge: JavaScriptBridge,
  callBack: String,
  topicId: String
) {
  try {
    // A null topic reaches the callback as null, while a non-numeric topicId throws before the
    // callback and is only logged.
    bridge.evaluateCallBackObj(
      callBack,
      MessageClient.getTopic(topicId.toLong())?.let { JSON.toJson(it) }
    )
  } catch (e: Exception) {
    Timber.e(e)
  }
}
