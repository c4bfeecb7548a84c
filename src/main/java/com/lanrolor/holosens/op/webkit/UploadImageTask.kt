/*
 * Compresses and uploads one local image, then gives a JavaScript callback either the server reply
 * or an error object, together with the caller's id.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.op.net.CommonApi
import com.lanrolor.holosens.op.net.Response

import core.common.JSON

import java.io.File

import timber.log.Timber

suspend fun AppCompatActivity.uploadImageTask(
    bridge: JavaScriptBridge,
    id: String,
    callBack: String?,
    localFile: String,
    folder: String,
    url: String
) {
    try {
        val imageFile = File(localFile.replace("local://", "")).takeIf { it.exists() }
        var result: String? = null
        if (imageFile != null) {
            val data = CommonApi.compressAndUpload(url, folder, imageFile)
            result = data?.let {
                // The reply text is parsed as Response<Any> and serialized again, so the page
                // receives re-encoded JSON rather than the raw string.
                JSON.fromJson<Response<Any>>(it, object : TypeToken<Response<Any>>() {}.type)
            }?.let { JSON.toJson(it) }
        }
        // Falls back to an error response when the file is missing or nothing was returned
        if (callBack != null) {
            // The id goes through JSON.toJson, so it is encoded like the result rather than
            // inserted raw.
            bridge.evaluateCallBackObj(callBack, result ?: "{\"code\":1}", JSON.toJson(id))
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
