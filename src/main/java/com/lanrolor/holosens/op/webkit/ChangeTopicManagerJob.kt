package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import timber.log.Timber

class ChangeTopicManagerJob(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge
    , private val callBack: String
    , private val topicId: String
    , private val username: String) {
    suspend fun run() {
        try {
            // The callback gets the server's true or false; a non-numeric topicId throws, and
            // then no callback fires.
            bridge.evaluateCallBackObj(callBack, MessageClient.setTopicManager(topicId.toLong(), username) == true)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
