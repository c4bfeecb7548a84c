/*
 * Shared setup for the player screen tests. seed restarts the server, fills it with the user,
 * company, device and channels, and stores the token and company before CoreServe.init. It then
 * binds the bridge to a WebView in a plain host activity. open takes each activity through its
 * lifecycle and keeps its controller, so leave can tear all of them down newest first after each
 * test. The wait helpers move the main looper clock in steps while real time passes for the player
 * and the server, and fail after a timeout.
 */
package com.lanrolor.holosens.op.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.webkit.JavaScriptBridge
import core.serve.CoreServe
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.time.Duration

/**
 * A signed-in user of company 1 whose camera dev1 (online) has channel 1 with both cloud services
 * and channel 2 with none, and a page (host) whose bridge opens the player screens.
 */
abstract class PlayerTestBase {
    lateinit var server: StubServer
    lateinit var host: AppCompatActivity
    lateinit var page: JavaScriptBridge
    /**
     * Every controller made by open, in opening order; controllerOf searches this list, and leave
     * destroys from the end of it.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @Before
    fun seed() {
        server = StubServer.restart()
        server.addUser("alice", "Alice", "", "tokA")
        server.addCompany(1, "Co")
        server.addEmployee(1, 100, 0, "alice", "Alice", "1")
        server.addDevice("dev1", "Gate", 1, true)
        server.addChannel("dev1", 1, true, true)
        server.addChannel("dev1", 2, false, false)
        val app = RuntimeEnvironment.getApplication()
        // commit writes at once, so the token and company are stored before CoreServe.init runs.
        app.getSharedPreferences("core_info", Context.MODE_PRIVATE).edit()
            .putString("appToken", "tokA").putString("companyId", "1").commit()
        CoreServe.init(app)
        JavaScriptBridge.init(app as AppApplication)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The host is opened through open too, so leave tears it down last.
        host = open(Intent(app, AppCompatActivity::class.java))
        val webView = WebView(host)
        host.setContentView(webView)
        JavaScriptBridge.obtain().bind(host, webView, null, null)
        page = bridgeOf(webView)
    }

    /** Leaves every screen opened, so the one-screen-of-a-kind flags are free for the next test. */
    @After
    fun leave() {
        // runCatching lets teardown go on when a controller fails, for example one a test has
        // already destroyed itself.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent, created: (T) -> Unit = {}): T {
        // The class comes from the intent's component, so the intent must be explicit, or the !!
        // throws.
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
        opened.add(controller)
        // created runs after onCreate and before start, postCreate, resume and visible.
        created(controller.create().get())
        return controller.start().postCreate(null).resume().visible().get()
    }

    /**
     * Throws NoSuchElementException for an activity that open did not create.
     */
    fun controllerOf(activity: Activity) = opened.first { it.get() === activity }

    fun bridgeOf(webView: WebView) = shadowOf(webView).getJavascriptInterface("app") as JavaScriptBridge

    /** The screen the page (or [from]) asked to open. */
    fun started(from: Activity = host): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call to started yields the
        // next intent in turn.
        await { shadowOf(from).nextStartedActivity?.also { intent = it } }
        return intent!!
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper (its clock too) while the player and the server work, until [check] answers. */
    fun <T> await(timeoutMs: Long = 15_000, check: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle(100)
            check()?.let { return it }
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * A false check becomes null, so await keeps polling.
     */
    fun awaitTrue(check: () -> Boolean) = await { true.takeIf { check() } }

    /**
     * Reads the tvMessage text of the latest toast's custom view; null when there is no toast or
     * no such view.
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

    fun awaitToast(id: Int) = awaitTrue { toast() == host.getString(id) }

    /** A finger drawn from (x, y) by (dx, dy). */
    fun drag(view: View, x: Float, y: Float, dx: Float, dy: Float) {
        // Sends DOWN at (x, y), then five MOVE events 10 ms apart, each a fifth further along,
        // then UP at (x + dx, y + dy) at 60 ms. For example, dx = -40 moves through x - 8, x - 16
        // and so on to x - 40.
        val t = System.currentTimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..5) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
    }
}
