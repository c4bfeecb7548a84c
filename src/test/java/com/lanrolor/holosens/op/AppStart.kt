package com.lanrolor.holosens.op

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.lanrolor.holosens.op.dialog.UserAgreementFragment
import core.serve.CoreWorkService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * The README's start command (`-Dtest=AppStart`; the test run leaves it out): starts the app as Android would,
 * under Robolectric, with the stand-in server — the launcher activity of the manifest, its service bound, the
 * storage permission granted — accepts the first-run agreement and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = StubServer.restart()
        println("stand-in server: ${server.baseUrl()} ${server.wsUrl()}")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val service = Robolectric.buildService(CoreWorkService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CoreWorkService::class.java), service.onBind(Intent()))

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get() as IndexActivity
        runUntil { (activity.supportFragmentManager.findFragmentByTag("UserAgreementFragment") as? UserAgreementFragment)?.view != null }
        val agreement = activity.supportFragmentManager.findFragmentByTag("UserAgreementFragment") as UserAgreementFragment
        println("first run: ${texts(agreement.dialog!!.window!!.decorView).joinToString(" | ")}")
        agreement.requireView().findViewById<View>(R.id.btnPositive).performClick()

        runUntil { activity.mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl } != null }
        val webView = activity.mJavaScriptBridge!!.mWebView as WebView
        // Robolectric renders no page: the host tells the page's client that it has finished, as a WebView does.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        runUntil(5_000) { activity.findViewById<View>(R.id.welcome).visibility == View.GONE }
        println("screen: ${activity.javaClass.simpleName}: ${texts(activity.window.decorView).joinToString(" | ")}")
        println("WebView loads: ${shadowOf(webView).lastLoadedUrl}")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
