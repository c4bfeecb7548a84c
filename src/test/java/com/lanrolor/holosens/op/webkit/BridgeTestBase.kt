package com.lanrolor.holosens.op.webkit

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.R
import core.serve.CoreServe
import core.serve.CoreServeTestBase
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The host of a page: an activity whose WebView the bridge is bound to, as IndexActivity does, with
 * the core bound to the stand-in server. [page] is the object the page reaches as `app`.
 */
abstract class BridgeTestBase : CoreServeTestBase() {
    lateinit var activity: AppCompatActivity
    lateinit var webView: WebView
    lateinit var swipe: SwipeRefreshLayout
    lateinit var page: JavaScriptBridge

    @Before
    fun startApp() {
        // The app's one-time start, then the core pointed back at this test's server.
        call { (app as AppApplication).startUp() }
        check(call { CoreServe.startUp(server.baseUrl(), server.baseUrl(), server.wsUrl(), "app-id", "app-key") } == true)
        JavaScriptBridge.loginActivityOpened.set(false)
        bindPage()
    }

    fun bindPage() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        webView = WebView(activity)
        swipe = SwipeRefreshLayout(activity).apply { addView(webView) }
        activity.setContentView(swipe)
        JavaScriptBridge.obtain().bind(activity, webView, swipe, null)
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        page = shadowOf(webView).getJavascriptInterface("app") as JavaScriptBridge
    }

    /** The script the page was last asked to run, once it calls [callBack]. */
    fun script(callBack: String): String {
        waitFor(callBack) { shadowOf(webView).lastEvaluatedJavascript?.startsWith("javascript:$callBack(") == true }
        return shadowOf(webView).lastEvaluatedJavascript
    }

    fun toast(id: Int = R.id.tvMessage): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(id)?.text?.toString()

    fun started(from: Activity = activity): Intent {
        var intent: Intent? = null
        waitFor("a started activity") { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Taps the button titled [title] in the dialog fragment tagged [tag] (ActionSheet's sheet). */
    fun tap(tag: String, title: String) {
        waitFor(tag) { (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true }
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
        find(dialog.window!!.decorView, title)!!.performClick()
        waitFor("$tag closed") { activity.supportFragmentManager.findFragmentByTag(tag) == null }
    }

    fun find(view: View, title: String): Button? = when {
        view is Button && view.text.toString() == title -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), title) }
        else -> null
    }
}
