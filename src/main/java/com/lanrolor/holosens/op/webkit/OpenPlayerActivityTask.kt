/*
 * Launches PlayActivity with the route under the "route" extra; any exception from the launch is
 * logged rather than propagated.
 */
package com.lanrolor.holosens.op.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.activity.PlayActivity
import timber.log.Timber

internal fun openPlayerBody(
    activity: AppCompatActivity,
    route: String,
) {
    try {
        val intent = Intent(activity, PlayActivity::class.java)
        intent.putExtra("route", route)
        activity.startActivity(intent)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
