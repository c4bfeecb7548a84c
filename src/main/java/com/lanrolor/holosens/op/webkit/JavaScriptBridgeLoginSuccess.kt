/*
 * Logs the user in to CoreServe with the page-supplied token and account, then starts the message
 * WebSocket with the device type and a push token. Login runs first. A null name, face or push
 * token is sent as an empty string. Any exception is logged, and the steps after the failing one
 * are skipped.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import core.serve.CoreServe
import core.serve.client.MessageClient

import timber.log.Timber

import valvozo.push.PushUtil

class JavaScriptBridgeLoginSuccess(
    private val activity: AppCompatActivity,
    private val appToken: String,
    private val account: String,
    private val name: String?,
    private val face: String?
) {

    suspend fun execute() {
        try {
            CoreServe.login(appToken, "0", account, name ?: "", face ?: "")
            MessageClient.startWebSocket(PushUtil.getMobileDeviceType(), PushUtil.getToken(5000L) ?: "")
        } catch (exception: Exception) {
            Timber.e(exception)
        }
    }
}
