/*
 * Parses the page's JSON into an H5Request and starts H5WithTitleActivity with it under the
 * "request" extra. If parsing or launching throws, the error is logged and no activity starts.
 */
package com.lanrolor.holosens.op.webkit

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.op.activity.H5WithTitleActivity
import com.lanrolor.holosens.op.webkit.vo.H5Request

import core.common.JSON

import timber.log.Timber

class JavaScriptBridgeOpenH5(
    private val activity: AppCompatActivity,
    private val json: String,
) {

    fun execute() {
        try {
            Timber.i("openH5=>$json")
            // The anonymous TypeToken keeps the target type for the generic fromJson call.
            val request = JSON.fromJson<H5Request>(json, object : TypeToken<H5Request>() {}.type)
            val intent = Intent(activity, H5WithTitleActivity::class.java)
            intent.putExtra("request", request)
            activity.startActivity(intent)
        } catch (exception: Exception) {
            Timber.e(exception)
        }
    }
}
