/*
 * Reloads the bridge's page; the activity is not used.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

/**
 * 下拉刷新：重新加载当前页
 */
internal suspend fun bindRefreshBody(activity: AppCompatActivity, bridge: JavaScriptBridge) {
    bridge.reload()
}
