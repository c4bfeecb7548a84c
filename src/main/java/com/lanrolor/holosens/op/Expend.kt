/*
 * Extension helpers for switching orientation, finding day-boundary timestamps, parsing query
 * strings, showing toasts through AppApplication and formatting timestamps. The top-level wrappers
 * with @JvmName give Java callers plain static names.
 */
package com.lanrolor.holosens.op

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import androidx.annotation.StringRes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.SECOND
import java.util.Locale

fun Activity.toggleOrientation() {
    // Any orientation other than landscape, unspecified included, becomes landscape.
    requestedOrientation = if (requestedOrientation == SCREEN_ORIENTATION_LANDSCAPE) SCREEN_ORIENTATION_PORTRAIT else SCREEN_ORIENTATION_LANDSCAPE
}

@JvmName("getBeginDayOf") fun getBeginDay(time: Long) = time.getBeginDay()
@JvmName("getEndDayOf") fun getEndDay(time: Long) = time.getEndDay()
@JvmName("toastOf") fun toast(msg: String?) = msg?.toast()
@JvmName("toastOf") fun toast(@StringRes id: Int) = id.toast()

fun Long.getBeginDay(): Long {
    // Calendar.getInstance uses the default time zone, so the boundary is local midnight of the
    // same day.
    val calendar = Calendar.getInstance().apply {
        timeInMillis = this@getBeginDay
    }
    calendar[HOUR_OF_DAY] = 0
    calendar[MINUTE] = 0
    calendar[SECOND] = 0
    calendar[MILLISECOND] = 0
    return calendar.timeInMillis
}

fun Long.getEndDay(): Long {
    val calendar = Calendar.getInstance().apply {
        timeInMillis = this@getEndDay
    }
    // The result is the last millisecond of the same local day, for example 23:59:59.999.
    calendar[HOUR_OF_DAY] = 23
    calendar[MINUTE] = 59
    calendar[SECOND] = 59
    calendar[MILLISECOND] = 999
    return calendar.timeInMillis
}

fun String.getQueryParameter(key: String): String? {
    var value: String? = null
    val query = this.indexOf("?")
    if (query != -1) {
        val queryStr = this.substring(query + 1)
        // Values are not URL-decoded and the first matching key wins. Pairs without exactly one
        // '=', such as "flag" or "a=b=c", are skipped. For example, "p?a=1&b=2" with key "b" gives
        // "2".
        queryStr.split("&").takeIf {
            it.isNotEmpty()
        }?.forEach {
            val entry = it.split("=")
            if (entry.size == 2) {
                if (entry[0] == key) {
                    value = entry[1]
                    return value
                }
            }
        }
    }
    return value
}

/**
 * Returns null when there is no '?'. For example, "p/q?x=1" gives "p/q".
 */
fun String.getPath(): String? {
    var path: String? = null
    val query = this.indexOf("?")
    if (query != -1) {
        path = this.substring(0, query)
    }
    return path
}

fun String.toast() {
    takeIf { this.isNotEmpty() }?.apply { AppApplication.toast(this) }
}

fun Int.toast() {
    // getString throws for an unknown id. That is caught as null, and a null or empty string shows
    // no toast.
    try {
        AppApplication.mApplication.resources.getString(this)
    } catch (e: Exception) {
        null
    }.takeIf { it?.isNotEmpty()?: false }?.apply { AppApplication.toast(this) }
}


fun Long.formatT8(): String?{
    // Returns null if formatting throws.
    return try { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Locale.CHINA).format(this@formatT8)}catch (e:Exception){null}
}
