/*
 * Passes a page number to AppApplication.closePage and logs any exception it throws instead of
 * passing it on.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.AppApplication
import timber.log.Timber

class ClosePageByPageJob(
    private val activity: AppCompatActivity,
    private val page: Int,
) {
    suspend fun run() {
        try {
            AppApplication.closePage(page)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
