/*
 * Checks the screen that the page's openPlayer route starts, where a web page drives an inline
 * player through its bridge. openLive starts live play of dev1's channel 1 and returns only when
 * the player reports CONNECTED and the state view's message is hidden. The first test then drives
 * the quality, sound and full-screen buttons. The second follows a doodle from snapshot through
 * upload to the JavaScript answer. It then checks the code-1 answers for closing without saving,
 * an image that cannot load, and back tapped before loading. All waits go through PlayerTestBase's
 * await helpers, which run the main looper while background work goes on.
 */
package com.lanrolor.holosens.op.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cn.hzw.doodle.DoodleShape
import com.dratelor.jvplay.HwPlayerManager
import com.dratelor.jvplay.HwPlayerManager.Companion.CONNECTED
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.player.widget.SurfaceStateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayActivityTest : PlayerTestBase() {

    /**
     * Reads the private mPlayer field by reflection so the tests can watch the player's LiveData
     * states; renaming that field breaks this at run time, not at compile time.
     */
    private fun PlayActivity.player() =
        PlayActivity::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }.get(this) as HwPlayerManager

    /** The page of openPlayer(route), whose bridge plays dev1's channel 1 in the screen's own player. */
    private fun openLive(): PlayActivity {
        page.openPlayer("video/live?deviceId=dev1")
        // started() waits for the intent that the openPlayer call above asked the host to start,
        // so it must come after that call.
        val screen: PlayActivity = open(started())
        val webView = screen.findViewById<WebView>(R.id.webViewContainer)
        // The bridge is called only once the WebView has loaded the route, so playLive reaches a
        // bound page.
        awaitTrue { shadowOf(webView).lastLoadedUrl?.contains("video/live?deviceId=dev1") == true }
        bridgeOf(webView).playLive("dev1", "1", 0)
        val state = screen.findViewById<SurfaceStateView>(R.id.surfaceViewLayout).findViewById<View>(R.id.message)
        // Both conditions are needed: the player can report CONNECTED before the state view hides
        // its message.
        awaitTrue { screen.player().playState.value == CONNECTED && state.visibility == View.GONE }
        return screen
    }

    @Test
    fun pageDrivesTheInlinePlayer() {
        val screen = openLive()
        val hdSd = screen.findViewById<View>(R.id.btnHdSd)
        // The quality button starts activated and one click clears it; the player then reconnects
        // on the other stream, so the test waits for CONNECTED again before touching sound.
        assertTrue(hdSd.isActivated)
        hdSd.performClick()
        assertFalse(hdSd.isActivated)
        awaitTrue { screen.player().playState.value == CONNECTED }
        val sound = screen.findViewById<View>(R.id.btnSound)
        sound.performClick()
        // One click on sound activates both the inline and the full-screen sound buttons.
        assertTrue(sound.isActivated && screen.findViewById<View>(R.id.btnSoundFull).isActivated)

        screen.findViewById<View>(R.id.btnScreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
        // Asking for landscape does not change Robolectric's configuration by itself, so the test
        // feeds the change to the controller, and idle(500) lets the layout swap run.
        controllerOf(screen).configurationChange(Configuration(screen.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        idle(500)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.groupFunctionFull).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.groupFunction).visibility)
    }

    @Test
    fun snapshotIsDoodledUploadedAndAnswered() {
        val screen = openLive()
        val webView = screen.findViewById<WebView>(R.id.webViewContainer)
        // The trailing 7 comes back as the callback's last argument, which the endsWith(",7)")
        // check below relies on.
        bridgeOf(webView).snapShotAndDoodle("onDoodle", server.baseUrl() + "upload/doodle", "doc", 7)
        val dialog = await { screen.supportFragmentManager.findFragmentByTag("doodle") as XDoodleDialogFragment? }
        val doodleView = await { dialog.mDoodleView }
        // Robolectric does no real layout pass, so the doodle view is sized to 640x360 by hand to
        // give the drags an area to land on.
        doodleView.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY))
        doodleView.layout(0, 0, 640, 360)
        val doodle = dialog.mDoodle!!
        val panel = dialog.requireView()
        // Three drags are made: one with the starting pen, one after choosing a hollow rectangle
        // and one after a hollow circle, for 3 items. Undo then leaves 2 and clear leaves 0.
        drag(doodleView, 100f, 100f, 200f, 50f)
        panel.findViewById<View>(R.id.btn_holl_rect).performClick()
        assertEquals(DoodleShape.HOLLOW_RECT, doodle.shape)
        drag(doodleView, 300f, 100f, 100f, 100f)
        panel.findViewById<View>(R.id.btn_holl_circle).performClick()
        assertEquals(DoodleShape.HOLLOW_CIRCLE, doodle.shape)
        drag(doodleView, 300f, 200f, 50f, 50f)
        assertEquals(3, doodle.itemCount)
        panel.findViewById<View>(R.id.btn_undo).performClick()
        assertEquals(2, doodle.itemCount)
        panel.findViewById<View>(R.id.btn_clear).performClick()
        assertEquals(0, doodle.itemCount)
        // A single hand-pen stroke is drawn after clearing, so the doodle holds one item when
        // finish is tapped.
        panel.findViewById<View>(R.id.btn_pen_hand).performClick()
        drag(doodleView, 100f, 100f, 200f, 50f)
        panel.findViewById<View>(R.id.doodle_btn_finish).performClick()
        awaitTrue { shadowOf(webView).lastEvaluatedJavascript?.startsWith("javascript:onDoodle(") == true }
        val answer = shadowOf(webView).lastEvaluatedJavascript
        // The answer must report code 0, contain the last upload the server recorded and end with
        // the request's number 7; the dialog must be going or gone afterwards.
        assertTrue(answer, answer.contains("\"code\":0") && answer.contains(server.uploads().last()) && answer.endsWith(",7)"))
        assertTrue(dialog.isRemoving || dialog.isDetached || screen.supportFragmentManager.findFragmentByTag("doodle") == null)

        // a page image closed without saving answers {"code":1}
        val image = File(screen.cacheDir, "page.jpg").apply {
            // A real 64x36 JPEG is written to the cache, so this dialog has a loadable image.
            outputStream().use { Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        bridgeOf(webView).doodle("onClosed", server.baseUrl() + "upload/doodle", "doc", 8, image.absolutePath)
        // takeIf rejects the first dialog if it is still found under the same tag, so only a new
        // instance counts.
        val second = await { (screen.supportFragmentManager.findFragmentByTag("doodle") as XDoodleDialogFragment?)?.takeIf { it !== dialog } }
        await { second.mDoodleView }
        second.requireView().findViewById<View>(R.id.doodle_btn_back).performClick()
        awaitTrue { shadowOf(webView).lastEvaluatedJavascript == "javascript:onClosed({\"code\":1},8)" }

        // an image that cannot be loaded closes the dialog with {"code":1}
        bridgeOf(webView).doodle("onMissing", server.baseUrl() + "upload/doodle", "doc", 9, File(screen.cacheDir, "none.jpg").absolutePath)
        awaitTrue { shadowOf(webView).lastEvaluatedJavascript == "javascript:onMissing({\"code\":1},9)" }
        // so does back tapped before the image has loaded
        screen.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is XDoodleDialogFragment) v.findViewById<View>(R.id.doodle_btn_back).performClick()
            }
        }, false)
        bridgeOf(webView).doodle("onEarly", server.baseUrl() + "upload/doodle", "doc", 10, image.absolutePath)
        awaitTrue { shadowOf(webView).lastEvaluatedJavascript == "javascript:onEarly({\"code\":1},10)" }
    }
}
