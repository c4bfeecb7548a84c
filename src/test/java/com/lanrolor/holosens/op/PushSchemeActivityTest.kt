/*
 * PushSchemeActivity receives a push as an intent and finishes. A "url" route leads to
 * IndexActivity with a "pushJump" extra, a web address leads to H5Activity with "JUMP_URL", and a
 * "topicId" leads to a chat route whose details are stored for the page. When an IndexActivity is
 * only paused, the push starts nothing and the route loads when that activity resumes. When the
 * IndexActivity is stopped, the restarted IndexActivity starts PlayActivity exactly once. setUp
 * clears the process-wide activity tracker and runs start-up against this test's server.
 */
package com.lanrolor.holosens.op

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.lanrolor.holosens.op.activity.H5Activity
import com.lanrolor.holosens.op.activity.PlayActivity
import com.lanrolor.holosens.op.webkit.JavaScriptBridge
import core.serve.CoreServe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import core.serve.CoreServeTestBase
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushSchemeActivityTest : CoreServeTestBase() {

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.getSharedPreferences("first_info", Context.MODE_PRIVATE).edit().putBoolean("firstLoad", false).commit()
        // The activity tracker is process-wide, while each test has its own activities.
        AppApplication.mAppLifecycleCallbacks.activityList.clear()
        // The push count is reset together with the activity list.
        AppApplication.mAppLifecycleCallbacks.pushSchemeActivityCount = 0
        // Start-up points the core at the build's server addresses; this test's server is elsewhere.
        call { AppApplication.startUp() }
        call { CoreServe.startUp(server.baseUrl(), server.baseUrl(), server.wsUrl(), "app-id", "app-key") }
    }

    /**
     * IndexActivity controllers created by a test; tearDown pauses, stops and destroys each one.
     */
    private val launched = mutableListOf<ActivityController<IndexActivity>>()

    @After
    fun tearDown() {
        launched.forEach { it.pause().stop().destroy() }
    }

    private fun push(url: String) = push(Intent().putExtra("url", url))

    /**
     * Builds the push activity, waits until it finishes, and takes the next started intent.
     * nextStartedActivity removes that intent from Robolectric's queue.
     */
    private fun push(intent: Intent): Intent {
        val push = Robolectric.buildActivity(PushSchemeActivity::class.java, intent).setup().get()
        runUntil { push.isFinishing }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun pushedRouteOpensInIndexActivity() {
        val next = push("phoneBook/groupNotice")
        assertEquals(IndexActivity::class.java.name, next.component!!.className)
        assertEquals("phoneBook/groupNotice", next.getStringExtra("pushJump"))

        // Feeding the returned intent to a new IndexActivity shows that the pushed route is loaded
        // after "#/".
        val index = Robolectric.buildActivity(IndexActivity::class.java, next).setup().also { launched.add(it) }.get()
        runUntil {
            index.mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl }?.endsWith("#/phoneBook/groupNotice") == true
        }
    }

    @Test
    fun pushedTopicOpensItsChatAndKeepsItsQueryForThePage() {
        login()
        // addTopic returns the new topic's id, which is sent as a string extra.
        val topicId = server.addTopic(1, "Bob", 1, "alice", "alice", "bob")
        val next = push(Intent().putExtra("topicId", topicId.toString()))
        // The route is fixed for a chat, and the topic itself is found only in the "Chat" value of
        // JavaScriptBridge.mStorage.
        assertEquals("phoneBook/chatWindows/personnelChatWindow?h5=chat", next.getStringExtra("pushJump"))
        assertTrue(JavaScriptBridge.mStorage!!.getString("Chat", null)!!.contains("\"topicId\":$topicId"))
    }

    @Test
    fun pushToIndexInTheBackgroundIsHandledOnce() {
        // IndexActivity loads its page and is then paused and stopped, which puts it in the
        // background before the push.
        val controller = Robolectric.buildActivity(IndexActivity::class.java).setup().also { launched.add(it) }
        runUntil { controller.get().mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl } != null }
        controller.pause().stop()
        shadowOf(app).clearNextStartedActivities()

        val next = push("video/play?h5=1&deviceId=d1")
        assertEquals(IndexActivity::class.java.name, next.component!!.className)
        // The pushed intent is delivered as a new intent, and the activity is restarted and
        // resumed.
        controller.newIntent(next).restart().resume()
        val players = mutableListOf<Intent>()
        // The looper is idled 25 × 200 ms, which is 5 s of looper time. After each step the queue
        // of started intents is drained, and only PlayActivity starts are kept. Exactly one is
        // expected.
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            generateSequence { shadowOf(app).nextStartedActivity }.filterTo(players) { it.component?.className == PlayActivity::class.java.name }
        }
        assertEquals(listOf("video/play?h5=1&deviceId=d1"), players.map { it.getStringExtra("route") })
    }

    @Test
    fun pushToIndexInFrontIsStoredAndRunsWhenItResumes() {
        val controller = Robolectric.buildActivity(IndexActivity::class.java).setup().also { launched.add(it) }
        val loaded = { controller.get().mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl } }
        runUntil { loaded() != null }
        // This activity is paused but not stopped, unlike the background test above.
        controller.pause()
        shadowOf(app).clearNextStartedActivities()

        val push = Robolectric.buildActivity(PushSchemeActivity::class.java, Intent().putExtra("url", "phoneBook/groupNotice")).setup().get()
        runUntil { push.isFinishing }
        // Nothing is started; the route is held and loads only after resume.
        assertNull(shadowOf(app).nextStartedActivity)
        controller.resume()
        runUntil { loaded()?.endsWith("#/phoneBook/groupNotice") == true }
    }

    @Test
    fun pushedWebAddressOpensInH5ActivityOverIndex() {
        // An IndexActivity is already present under the push, so the web address opens in
        // H5Activity.
        launched.add(Robolectric.buildActivity(IndexActivity::class.java).setup())
        shadowOf(app).clearNextStartedActivities()
        val next = push("http://127.0.0.1/notice?id=3")
        assertEquals(H5Activity::class.java.name, next.component!!.className)
        assertEquals("http://127.0.0.1/notice?id=3", next.getStringExtra("JUMP_URL"))
    }
}
