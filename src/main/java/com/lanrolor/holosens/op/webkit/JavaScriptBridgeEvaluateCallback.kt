/*
 * Builds a JavaScript call that passes one string argument to a named page function and runs it in
 * the bridge's WebView. The response is escaped so that it stays inside the single-quoted literal,
 * and any failure is only logged.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import timber.log.Timber

class JavaScriptBridgeEvaluateCallback(
    private val activity: AppCompatActivity,
    private val call: String,
    private val response: String,
    private val bridge: JavaScriptBridge
) {

    fun execute() {
        try {
            // For call "cb" and response it's, this gives cb('it\'s') before toScript() is
            // applied.
            val callback = "$call('${escapeJavaScriptString(response)}')".toScript()
            Timber.i("evaluateCallBack $callback")
            // If the WebView is null, nothing runs. The null result callback discards the script's
            // return value.
            bridge.mWebView?.evaluateJavascript(callback, null)
        } catch (exception: Exception) {
            Timber.e(exception)
        }
    }

    private fun escapeJavaScriptString(value: String): String {
        val builder = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> builder.append("\\\\")
                '\'' -> builder.append("\\'")
                '"' -> builder.append("\\\"")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '\u2028' -> builder.append("\\u2028")
                '\u2029' -> builder.append("\\u2029")
                else -> if (c < ' ') {
                    builder.append(String.format("\\u%04x", c.code))
                } else {
                    builder.append(c)
                }
            }
        }
        return builder.toString()
    }
}
