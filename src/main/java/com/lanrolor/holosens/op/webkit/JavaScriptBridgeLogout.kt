/*
 * Logs out of CoreServe, then routes the page to Login unless the WebView's current URL already
 * ends with "login" (case ignored). If the WebView or its URL is null, logout still happens but no
 * routing follows.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import core.serve.CoreServe

import timber.log.Timber

class JavaScriptBridgeLogout(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge
) {

    suspend fun execute() {
        try {
            Timber.i("logout() loginActivity ${bridge.mWebView?.url}")
            CoreServe.logout()
            val url = bridge.mWebView?.url ?: return
            if (!url.endsWith("login", true)) {
                bridge.route("Login")
            }
        } catch (exception: Exception) {
            Timber.e(exception)
        }
    }
}
