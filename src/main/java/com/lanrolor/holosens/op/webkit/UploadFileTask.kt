/*
 * Uploads files named by a JSON array of paths, then passes the upload result to a JavaScript
 * callback as JSON. Parsing runs on Dispatchers.Default, and then MessageClient uploads the
 * cleaned paths.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.reflect.TypeToken

import core.common.JSON
import core.serve.client.MessageClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

suspend fun AppCompatActivity.uploadFileTask(
    bridge: JavaScriptBridge,
    callBack: String,
    filePaths: String?
) {
    // A failure before the callback is only logged, so the page gets no reply.
    try {
        // Paths arrive as a JSON array; strip the "local://" scheme before uploading
        val actual = withContext(Dispatchers.Default) {
            JSON.fromJson<List<String>>(
                filePaths,
                object : TypeToken<List<String>>() {}.type
            ).map { it.replace("local://", "") }.toMutableList()
        }
        val result = MessageClient.uploadFile(actual)
        bridge.evaluateCallBackObj(callBack, JSON.toJson(result))
    } catch (e: Exception) {
        Timber.e(e)
    }
}
