/*
 * Checks that IndexActivity asks for a page address in an AlertDialog, then loads that address
 * followed by "/#/". The setting button opens the same dialog again to change the address. The
 * last address is stored under "debug_url" in the "debug" preferences without the suffix. setUp
 * sets firstLoad to false in "first_info", the same value that accepting the first-run agreement
 * leaves, so the activity goes straight to the address prompt.
 */
package com.lanrolor.holosens.op

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import core.serve.CoreServeTestBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * A development build (-Dapp.isLocal=false) loads the pages from an address that the developer types.
 * The default (local) build leaves this class out; the README's test command runs it in a second, development build.
 */
@RunWith(RobolectricTestRunner::class)
class DevelopmentModeTest : CoreServeTestBase() {
    /**
     * Assigned only once a test builds the activity. The isInitialized check in tearDown covers a
     * test that fails before that.
     */
    private lateinit var controller: ActivityController<IndexActivity>

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.getSharedPreferences("first_info", Context.MODE_PRIVATE).edit().putBoolean("firstLoad", false).commit()
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /**
     * Waits for a showing AlertDialog, then walks down from its decor view. At each level it takes
     * the first child that is an EditText or a group containing one, until an EditText is reached.
     * It then types the address and presses the positive button. If no EditText exists, first
     * throws NoSuchElementException.
     */
    private fun typeAddress(address: String) {
        runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        var view: View = dialog.window!!.decorView
        while (view !is EditText) view = (view as ViewGroup).let { group -> (0 until group.childCount).map(group::getChildAt).first { it is EditText || it is ViewGroup && it.hasEditText() } }
        view.setText(address)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Searches the whole subtree depth-first, so the walk in typeAddress only descends into
     * branches that lead to an EditText.
     */
    private fun ViewGroup.hasEditText(): Boolean =
        (0 until childCount).map(::getChildAt).any { it is EditText || it is ViewGroup && it.hasEditText() }

    /**
     * Null until the bridge has created its WebView and that view has loaded a URL.
     */
    private fun IndexActivity.loadedUrl() = mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl }

    @Test
    fun theTypedAddressServesThePagesAndTheSettingButtonChangesIt() {
        controller = Robolectric.buildActivity(IndexActivity::class.java).setup()
        val activity = controller.get()
        typeAddress("http://127.0.0.1:9001")
        runUntil { activity.loadedUrl() == "http://127.0.0.1:9001/#/" }

        runUntil { activity.findViewById<View>(R.id.btnSetting).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.btnSetting).performClick()
        typeAddress("http://127.0.0.1:9002")
        runUntil { activity.loadedUrl() == "http://127.0.0.1:9002/#/" }
        // The stored value is the second address exactly as typed, without the "/#/" suffix.
        assertEquals("http://127.0.0.1:9002", app.getSharedPreferences("debug", Context.MODE_PRIVATE).getString("debug_url", null))
    }
}
