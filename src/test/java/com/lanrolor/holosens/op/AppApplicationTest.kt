/*
 * Checks the app-wide toast helpers and the uncaught-exception handling set up by
 * AppApplication.startUp, under Robolectric. Results that arrive on the main looper are waited for
 * with runUntil.
 */
package com.lanrolor.holosens.op

import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppApplicationTest {

    @Test
    fun toastsShowTheMessageInTheMiddleAndTheBannerAtTheTop() {
        // Main-looper work pending from application start-up is run before the first toast is
        // shown.
        shadowOf(Looper.getMainLooper()).idle()
        AppApplication.toast("已保存")
        // Robolectric's ShadowToast records the most recent toast shown.
        runUntil { ShadowToast.getLatestToast() != null }
        val toast = ShadowToast.getLatestToast()
        assertEquals("已保存", toast.view!!.findViewById<TextView>(R.id.tvMessage).text.toString())
        // The plain message toast is centred, while the banner below uses Gravity.TOP.
        assertEquals(Gravity.CENTER, toast.gravity)

        AppApplication.toastBanner("新消息", "Bob: 你好")
        // The check uses identity (!==), so it waits for a new toast instance, not for a change of
        // text.
        runUntil { ShadowToast.getLatestToast() !== toast }
        val banner = ShadowToast.getLatestToast()
        assertEquals("新消息", banner.view!!.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("Bob: 你好", banner.view!!.findViewById<TextView>(R.id.txtContent).text.toString())
        assertEquals(Gravity.TOP, banner.gravity)
    }

    @Test
    fun anUncaughtErrorStillReachesTheHandlerInstalledBeforeStartUp() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val caught = ArrayList<Throwable>()
        // A recording handler is installed before startUp. Whatever handler startUp leaves as the
        // default must still pass errors on to it, and exactly once.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> caught.add(e) }
        try {
            var started = false
            // startUp is called inside MainScope, and the flag is set only after it returns, so
            // runUntil has to drive the main looper until then.
            MainScope().launch { AppApplication.startUp(); started = true }
            runUntil { started }
            val error = IllegalStateException("boom")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), error)
            assertEquals(listOf(error), caught)
        } finally {
            // The original handler is put back even if an assertion fails, so later tests keep the
            // runner's handler.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
