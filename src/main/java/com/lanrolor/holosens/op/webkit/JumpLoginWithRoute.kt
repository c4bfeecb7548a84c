/*
 * Logs the user out and moves the web view to a given route, after first removing the page's
 * stored operation-app entry.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.CoreServe
import timber.log.Timber

suspend fun jumpLoginBody(activity: AppCompatActivity, route: String, bridge: JavaScriptBridge) {
  try {
    Timber.i("jumpLogin($route)  loginActivity ${bridge.mWebView?.url}")
    // Steps run in order, so an exception stops the later ones and is only logged.
    bridge.removeStorage("operation-app")
    CoreServe.logout()
    bridge.route(route)
  } catch (e: Exception) {
    Timber.e(e)
  }
}
