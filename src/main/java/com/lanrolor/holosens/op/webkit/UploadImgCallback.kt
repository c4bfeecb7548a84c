/*
 * Carries a JavaScript evaluation result from the WebView back to a suspended coroutine by
 * resuming its continuation with the parsed string, or with null if parsing fails.
 */
package com.lanrolor.holosens.op.webkit

import android.webkit.ValueCallback
import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import core.common.JSON
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

internal class UploadImgCallback(
  private val bridge: JavaScriptBridge,
  private val cancellableContinuation: CancellableContinuation<String?>
) : ValueCallback<String> {
  override fun onReceiveValue(response: String) {
    // If the bridge has no activity, nothing is launched and the continuation is not resumed here.
    bridge.mActivity?.lifecycleScope?.launch {
      try {
        val key: String = JSON.fromJson(response, object : TypeToken<String>() {}.type)
        // The isActive check skips resuming a continuation that was already cancelled or
        // completed.
        if (cancellableContinuation.isActive) cancellableContinuation.resume(key)
      } catch (e: Exception) {
        if (cancellableContinuation.isActive) cancellableContinuation.resume(null)
      }
    }
  }
}
