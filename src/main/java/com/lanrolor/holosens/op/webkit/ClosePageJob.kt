/*
 * Finishes the held activity and logs any exception; unlike the other jobs, run is not suspend.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import timber.log.Timber

class ClosePageJob(
    private val activity: AppCompatActivity,
) {
    fun run() {
        try {
            activity.finish()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
