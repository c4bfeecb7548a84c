/*
 * Parses the JSON string into a SelectorRequest through JSON.fromJson with a TypeToken and shows
 * an OptionsPicker bound to the bridge. If parsing or showing fails, the error is logged and no
 * picker appears.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.op.webkit.vo.SelectorRequest
import core.common.JSON
import timber.log.Timber

/**
 * 选择器相关的任务
 */
class SelectorTask(
    private val activity: AppCompatActivity,
    private val json: String,
    private val bridge: JavaScriptBridge
) {
    fun run() {
        try {
            val request = JSON.fromJson<SelectorRequest>(
                json, object : TypeToken<SelectorRequest>() {}.type
            )
            OptionsPicker(bridge).show(request)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
