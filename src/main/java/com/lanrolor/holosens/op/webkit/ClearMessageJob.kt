/*
 * Clears one topic's messages through MessageClient and returns nothing.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import timber.log.Timber

class ClearMessageJob(
    private val activity: AppCompatActivity,
    private val topicId: String) {
    suspend fun run() {
        try {
            // A non-numeric topicId throws before the call, so no messages are cleared and the
            // error is only logged.
            MessageClient.clearMessage(topicId.toLong())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
