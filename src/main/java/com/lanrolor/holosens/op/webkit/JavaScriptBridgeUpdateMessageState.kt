/*
 * Parses the topic id to a Long for MessageClient.updateUnReadMessage; a non-numeric id or other
 * failure is only logged.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import timber.log.Timber

internal suspend fun updateMessageStateBody(activity: AppCompatActivity, topicId: String) {
    try {
        MessageClient.updateUnReadMessage(topicId.toLong())
    } catch (e: Exception) {
        Timber.e(e)
    }
}
