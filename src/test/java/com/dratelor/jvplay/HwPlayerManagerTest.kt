/*
 * Drives HwPlayerManager against a StubServer that setUp fills with one company, an online device
 * "dev1" with two channels and an offline device "dev2". It runs on a Robolectric activity whose
 * preferences carry the same token and company id as the server's user. Each test starts playback
 * and then polls the manager's observable values (playState, streamState, recordState, recordTime)
 * until the expected value appears. The polling idles the main looper, so work the manager posts
 * there and coroutines on the activity's lifecycleScope can move forward while the test thread
 * waits.
 */
package com.dratelor.jvplay

import android.Manifest
import android.content.Context
import android.os.Looper
import android.view.SurfaceView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HwPlayerManager.Companion.CONNECTED
import com.dratelor.jvplay.HwPlayerManager.Companion.DISCONNECTED
import com.dratelor.jvplay.HwPlayerManager.Companion.PAUSE
import com.dratelor.jvplay.HwPlayerManager.Companion.RECORD_START
import com.dratelor.jvplay.HwPlayerManager.Companion.RECORD_STOP
import com.dratelor.jvplay.HwPlayerManager.Companion.RESUME
import com.lanrolor.holosens.op.R
import core.serve.CoreServe
import java.util.Calendar
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HwPlayerManagerTest {
    private lateinit var server: StubServer
    private lateinit var activity: AppCompatActivity
    private lateinit var player: HwPlayerManager

    @Before
    fun setUp() {
        // setUp runs before every test, so each test starts from a restarted server holding only
        // the data added below plus what the test itself adds.
        server = StubServer.restart()
        server.addUser("alice", "Alice", "", "tokA")
        server.addCompany(1, "Co")
        server.addEmployee(1, 100, 0, "alice", "Alice", "1")
        server.addDevice("dev1", "Gate", 1, true)
        server.addChannel("dev1", 1, true, true)
        server.addChannel("dev1", 2, false, false)
        server.addDevice("dev2", "Yard", 1, false)
        server.addChannel("dev2", 1, false, false)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The token "tokA" and company "1" written here match the user and company added to the
        // server above, and they are committed before CoreServe.init runs.
        activity.getSharedPreferences("core_info", Context.MODE_PRIVATE).edit()
            .putString("appToken", "tokA").putString("companyId", "1").commit()
        CoreServe.init(activity.application)
        // The storage permission is granted because captureRecordAndSnapshotWriteFiles expects
        // image and video files to be written.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        player = HwPlayerManager(1, HwSurfaceViewHelper(SurfaceView(activity)))
    }

    @After
    fun tearDown() {
        // The player is stopped after every test, whatever state the test left it in.
        player.stop()
    }

    /**
     * Returns the first non-null value of check. The main looper is idled before each check, and
     * checks repeat every 20 ms. The timeout assertion runs only after a failed check, so a check
     * that succeeds just after the 10 000 ms mark still passes.
     */
    private fun <T> await(check: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            check()?.let { return it }
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * Turns the comparison into true or null, because await treats null as "not yet".
     */
    private fun awaitState(state: Int) = await { true.takeIf { player.playState.value == state } }

    /**
     * Runs a suspend call on the activity's lifecycleScope and blocks until it ends. runCatching
     * keeps an exception inside the Result, and getOrThrow rethrows it on the test thread. A null
     * result means the call has not finished. The coroutine only advances while await idles the
     * main looper.
     */
    private fun <T> call(block: suspend () -> T): T {
        var result: Result<T>? = null
        activity.lifecycleScope.launch { result = runCatching { block() } }
        return await { result }.getOrThrow()
    }

    @Test
    fun liveViewPlaysOnlyAnOnlineDeviceAndSwitchesStream() {
        // The offline device "dev2" is expected to end in DISCONNECTED, not CONNECTED.
        player.playOnline("dev2", 1)
        awaitState(DISCONNECTED)
        player.playOnline("dev1", 1)
        awaitState(CONNECTED)
        // Right after toggleStream the stream state reads 0, and the player is then expected to
        // connect again.
        player.toggleStream()
        assertEquals(0, player.streamState.value)
        awaitState(CONNECTED)
    }

    @Test
    fun captureRecordAndSnapshotWriteFiles() {
        // Capturing before any video is shown returns the wait_for_video_show text instead of
        // capture_success.
        assertEquals(activity.getString(R.string.wait_for_video_show), call { player.capture(activity) })
        player.playOnline("dev1", 1)
        awaitState(CONNECTED)
        player.toggleAudio()
        assertEquals(activity.getString(R.string.capture_success), call { player.capture(activity) })
        assertTrue(call { player.snapShot(activity) }!!.exists())
        player.toggleRecord(activity)
        await { true.takeIf { player.recordState.value == RECORD_START } }
        // The test expects setSpeed(1) to be refused (false) on this live stream while it is
        // recording.
        assertFalse(player.setSpeed(1))
        player.toggleRecord(activity)
        await { true.takeIf { player.recordState.value == RECORD_STOP } }
        // The root folder must hold at least one .jpg (from capture or snapShot) and one .mp4
        // (from the recording).
        val names = AbsPlayerTask.getRootFile()!!.list()!!
        assertTrue(names.any { it.endsWith(".jpg") } && names.any { it.endsWith(".mp4") })
    }

    @Test
    fun deviceRecordsFillTheTimelineAndPlay() {
        val start = System.currentTimeMillis()
        player.playOnline("dev1", 2)
        awaitState(CONNECTED)
        // A little over a second of live play on channel 2 passes before the record starting at
        // start is requested.
        Thread.sleep(1100)
        player.playLocalRecord("dev1", 2, start)
        awaitState(CONNECTED)
        assertEquals(1, call { player.queryRecordsList(start) }!!.size)
        val today = Calendar.getInstance()
        // Calendar.MONTH is 0-based, so 1 is added to pass the calendar month. For example,
        // January is 0 in Calendar and is passed as 1. Only today's day of the month is expected
        // back.
        val dates = call { player.queryRecordDates(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1) }!!
        assertEquals(listOf(today.get(Calendar.DAY_OF_MONTH)), dates.map { it.day })
        // The record time passing start shows that record playback is advancing.
        await { player.recordTime.value?.takeIf { it > start } }
        player.togglePauseAndResume()
        awaitState(PAUSE)
        // Skipping to one minute before start is expected to resume playback and move recordTime
        // below start.
        player.skipTo(start - 60_000)
        awaitState(RESUME)
        await { player.recordTime.value?.takeIf { it < start } }
        // live playback of the same device and channel replaces the record
        player.playOnline("dev1", 2, 1)
        awaitState(CONNECTED)
    }

    @Test
    fun cloudRecordPlaysFromItsBeginAndListsItsOwnType() {
        // The time is today with the hour set to 1; minutes and seconds stay as they are now. The
        // two recordings run 0–10 minutes and 20–30 minutes after begin, with types 0 and 1.
        val begin = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 1) }.timeInMillis
        server.addRecording("dev1", 1, 0, begin, begin + 600_000)
        server.addRecording("dev1", 1, 1, begin + 1_200_000, begin + 1_800_000)
        player.playDjRecord("dev1", 1, begin, begin + 600_000)
        awaitState(CONNECTED)
        // Playback of the first recording is expected to report a time within its first minute.
        await { player.recordTime.value?.takeIf { it in begin..begin + 60_000 } }
        // Exactly one entry is expected, even though two recordings of different types were added
        // for that day.
        assertEquals(listOf("65"), call { player.queryRecordsList(begin) }!!.map { it[2] })
    }

    @Test
    fun liveViewUploadsItsThumbnail() {
        player.playOnline("dev1", 1)
        awaitState(CONNECTED)
        // The thumbnail stored on the server for "dev1" channel 1 must become non-empty while live
        // view runs.
        await { server.thumbnail("dev1", 1).takeIf { it.isNotEmpty() } }
    }
}
