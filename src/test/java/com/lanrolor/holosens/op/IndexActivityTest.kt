/*
 * Runs IndexActivity under Robolectric on CoreServeTestBase. A first launch shows a
 * "UserAgreementFragment" dialog: accepting stores firstLoad as false and loads the shipped
 * bundle's login route, and declining finishes the activity. Routes are checked by the end of the
 * WebView's last loaded URL ("holosens/index.html#/<route>"). Server events are sent through
 * CoreServe.mClient and checked in the page's evaluated JavaScript. setUp grants storage and
 * resets IndexActivity.started to false before each test.
 */
package com.lanrolor.holosens.op

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import com.lanrolor.holosens.op.dialog.UserAgreementFragment
import core.serve.CoreServe
import core.serve.CoreServeTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IndexActivityTest : CoreServeTestBase() {

    /**
     * Every controller created by launch, so tearDown can end all of them.
     */
    private val launched = mutableListOf<ActivityController<IndexActivity>>()

    /** Activities of earlier tests still observe the process-wide events, so each test ends its own. */
    @After
    fun tearDown() {
        launched.forEach { it.pause().stop().destroy() }
    }

    /**
     * Builds the activity through setup, which runs the create, start and resume steps, and
     * records its controller.
     */
    private fun launch() = Robolectric.buildActivity(IndexActivity::class.java).setup().also { launched.add(it) }.get()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        IndexActivity.started = false
    }

    /**
     * Writes the same firstLoad value that accepting the agreement leaves, so the dialog is
     * skipped.
     */
    private fun agreementAccepted() =
        app.getSharedPreferences("first_info", Context.MODE_PRIVATE).edit().putBoolean("firstLoad", false).commit()

    private fun IndexActivity.webView(): WebView? = mJavaScriptBridge?.mWebView

    /**
     * Waits until the last loaded URL ends with the bundle's route, then returns the WebView that
     * loaded it.
     */
    private fun IndexActivity.waitForRoute(route: String): WebView {
        runUntil { webView()?.let { shadowOf(it).lastLoadedUrl }?.endsWith("holosens/index.html#/$route") == true }
        return webView()!!
    }

    /**
     * Waits until the fragment's view exists, so its buttons can be clicked.
     */
    private fun agreement(activity: IndexActivity): UserAgreementFragment {
        runUntil { (activity.supportFragmentManager.findFragmentByTag("UserAgreementFragment") as? UserAgreementFragment)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("UserAgreementFragment") as UserAgreementFragment
    }

    @Test
    fun firstRunAcceptedLaunchesToTheLoginPageOfTheShippedBundle() {
        val activity = launch()
        agreement(activity).requireView().findViewById<View>(R.id.btnPositive).performClick()

        val webView = activity.waitForRoute("login")
        // The bundle is unpacked into "holosens" under the parent of the external cache directory,
        // and the page is loaded from there as a file URL.
        val root = app.externalCacheDir!!.parent
        assertEquals("file://$root/holosens/index.html#/login", shadowOf(webView).lastLoadedUrl)
        assertTrue(File(root, "holosens/index.html").isFile)
        assertFalse(app.getSharedPreferences("first_info", Context.MODE_PRIVATE).getBoolean("firstLoad", true))
        runUntil { activity.findViewById<View>(R.id.welcome).visibility == View.GONE }
    }

    @Test
    fun firstRunDeclinedClosesTheApp() {
        val activity = launch()
        agreement(activity).requireView().findViewById<View>(R.id.btnNegative).performClick()
        runUntil { activity.isFinishing }
        // After declining, firstLoad was never written, so the default true comes back.
        assertTrue(app.getSharedPreferences("first_info", Context.MODE_PRIVATE).getBoolean("firstLoad", true))
    }

    @Test
    fun laterLaunchSkipsTheAgreementAndOpensHomeWhenLoggedIn() {
        agreementAccepted()
        login()
        val activity = launch()
        activity.waitForRoute("home")
        assertNull(activity.supportFragmentManager.findFragmentByTag("UserAgreementFragment"))
    }

    @Test
    fun backGoesBackInThePageAndLeavesToTheHomeScreenFromATopLevelRoute() {
        agreementAccepted()
        val activity = launch()
        val webView = activity.waitForRoute("login")
        val loginUrl = webView.url
        // Two history entries are pushed (login, then phoneBook/list), and earlier started
        // activities are cleared, so only the back presses decide what is seen next.
        shadowOf(webView).pushEntryToHistory(loginUrl)
        webView.loadUrl(loginUrl.replace("#/login", "#/phoneBook/list"))
        shadowOf(webView).pushEntryToHistory(webView.url)
        shadowOf(app).clearNextStartedActivities()

        // The first back returns from phoneBook/list to login inside the page and starts no
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(loginUrl, webView.url)
        assertNull(shadowOf(app).nextStartedActivity)

        // The second back, made from the login route, starts an intent with the home category.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun serverEventsReachThePageAndAForcedLogoutSendsItToLogin() {
        agreementAccepted()
        login()
        val activity = launch()
        val webView = activity.waitForRoute("home")

        // Each event code is sent with the same payload and must lead to an evaluated script that
        // names the matching page function.
        for ((code, function) in listOf(10086 to "topicUserUpdata", 20 to "acceptMessage", 62 to "AddressUpdata")) {
            CoreServe.mClient.event(code, "{\"topicId\":7}")
            runUntil { shadowOf(webView).lastEvaluatedJavascript?.contains(function) == true }
        }

        // Event 1 with no payload returns the page to login and leaves CoreServe logged out.
        CoreServe.mClient.event(1, null)
        activity.waitForRoute("login")
        assertFalse(CoreServe.isLogin())
    }
}
