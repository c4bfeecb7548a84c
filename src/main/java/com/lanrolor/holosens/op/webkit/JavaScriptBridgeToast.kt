/*
 * Shows the page's string as an application-wide toast, logging rather than throwing any failure.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.AppApplication
import timber.log.Timber

internal fun toastBody(activity: AppCompatActivity, json: String) {
    try {
        AppApplication.toast(json)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
