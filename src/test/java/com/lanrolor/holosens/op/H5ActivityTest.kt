/*
 * Opens H5Activity from a "JUMP_URL" extra and H5WithTitleActivity from an H5Request extra, then
 * checks what their WebView loads. Back first steps through the WebView's history and only then
 * finishes the activity.
 */
package com.lanrolor.holosens.op

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.activity.H5Activity
import com.lanrolor.holosens.op.activity.H5WithTitleActivity
import com.lanrolor.holosens.op.webkit.vo.H5Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class H5ActivityTest {

    /**
     * Starts at the first child of the content view and always takes the last child of each group
     * until it reaches a WebView. A leaf that is not a WebView makes the cast to ViewGroup throw.
     */
    private fun AppCompatActivity.webView(): WebView {
        var view = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        while (view !is WebView) view = (view as ViewGroup).getChildAt(view.childCount - 1)
        return view
    }

    @Test
    fun pageLoadsWithItsOwnBridgeAndGoesBackBeforeClosing() {
        val activity = Robolectric.buildActivity(H5Activity::class.java, Intent().putExtra("JUMP_URL", "http://127.0.0.1/notice"))
            .setup().get()
        val webView = activity.webView()
        // The plain activity appends "?token=" to the given address, here with an empty value. The
        // titled page below, whose URL already has a token, is loaded unchanged.
        runUntil { shadowOf(webView).lastLoadedUrl == "http://127.0.0.1/notice?token=" }
        // Entries are pushed by hand so that the shadow history holds both pages when back is
        // pressed.
        shadowOf(webView).pushEntryToHistory(webView.url)
        webView.loadUrl("http://127.0.0.1/notice/detail")
        shadowOf(webView).pushEntryToHistory(webView.url)

        // The first back returns to the first page and keeps the activity open; the second back
        // finishes it.
        activity.onBackPressed()
        assertEquals("http://127.0.0.1/notice?token=", webView.url)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun titledPageShowsItsTitle() {
        val request = H5Request("http://127.0.0.1/help?token=abc", "帮助")
        val activity = Robolectric.buildActivity(H5WithTitleActivity::class.java, Intent().putExtra("request", request))
            .setup().get()
        // The title from the H5Request becomes the action bar title.
        assertEquals("帮助", activity.supportActionBar!!.title)
        val webView = activity.webView()
        runUntil { shadowOf(webView).lastLoadedUrl == "http://127.0.0.1/help?token=abc" }
    }
}
