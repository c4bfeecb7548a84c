/*
 * Lets the web page enable or disable the bridge's swipe-refresh layout; when that layout is null,
 * nothing changes.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

fun CoroutineScope.setRefreshEnableBody(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    isEnable: Boolean
) {
    try {
        bridge.mSwipeRefreshLayout?.isEnabled = isEnable
    } catch (e: Exception) {
        Timber.e(e)
    }
}
