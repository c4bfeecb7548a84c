/*
 * Passes the unread count over all conversations from MessageClient to the page's callback
 * unchanged; an exception is only logged and the callback is not run.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import timber.log.Timber

/**
 * 回调全部会话的未读消息数
 */
internal suspend fun allMessageUnreadNumberBody(activity: AppCompatActivity, bridge: JavaScriptBridge, callBack: String) {
    try {
        bridge.evaluateCallBackObj(callBack, MessageClient.getAllMessageUnRead())
    } catch (e: Exception) {
        Timber.e(e)
    }
}
