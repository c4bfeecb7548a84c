/*
 * Fetches the push token and logs only whether one arrived.
 */
package com.lanrolor.holosens.op.webkit

import timber.log.Timber
import valvozo.push.PushUtil

/**
 * 获取推送token
 */
internal suspend fun pushTokenBody(): String {
    // A null token becomes an empty string, so the result is never null.
    val token = PushUtil.getToken(5000) ?: ""
    // 不在日志中输出token本身
    Timber.i("getPushToken ${if (token.isEmpty()) "empty" else "received"}")
    return token
}
