/*
 * Launches H5Activity with the route as its "JUMP_URL" extra, optionally closing the caller; any
 * exception is only logged.
 */
package com.lanrolor.holosens.op.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.activity.H5Activity
import timber.log.Timber

internal fun openPageBody(
    activity: AppCompatActivity,
    route: String,
    isClose: Boolean,
) {
    try {
        val intent = Intent(activity, H5Activity::class.java)
        intent.putExtra("JUMP_URL", route)
        activity.startActivity(intent)
        // Runs after startActivity, so a failed launch leaves the caller open.
        if (isClose) activity.finish()
    } catch (e: Exception) {
        Timber.e(e)
    }
}
