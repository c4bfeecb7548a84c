/*
 * Sends a topic and message id to MessageClient.updateUnReadMessage, logging any failure instead
 * of throwing.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import core.serve.client.MessageClient

import timber.log.Timber

suspend fun updateMessageStateMsgBody(activity: AppCompatActivity, topicId: String, msgId: String) {
    try {
        // A non-numeric topicId fails in toLong and is only logged.
        MessageClient.updateUnReadMessage(topicId.toLong(), msgId)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
