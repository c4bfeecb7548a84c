/*
 * Exercises the live-view screen that the page's playOnline call starts, reading the state of the
 * screen's hwPlayerManager through its LiveData values. One test checks that the asked stream
 * plays and that the channel chooser switches to channel 2. Another drives the function bar and
 * the function list: snapshot, a timed record, and the local and cloud playback items. A third
 * checks the refusal of cloud playback on channel 2, which has no cloud service. The last checks
 * that only one such screen can run until the running one is stopped and destroyed.
 */
package com.lanrolor.holosens.op.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratelor.jvplay.AbsPlayerTask
import com.dratelor.jvplay.HwPlayerManager.Companion.CONNECTED
import com.dratelor.jvplay.HwPlayerManager.Companion.DISCONNECTED
import com.dratelor.jvplay.HwPlayerManager.Companion.RECORD_START
import com.dratelor.jvplay.HwPlayerManager.Companion.RECORD_STOP
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.player.widget.FunctionBar
import com.lanrolor.holosens.op.player.widget.SurfaceStateView
import com.lanrolor.holosens.op.widget.ChooseCameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayOnlineActivityTest : PlayerTestBase() {

    /**
     * The page is asked for dev1 on the given channel and stream, and the intent it started is
     * then opened.
     */
    private fun playOnline(stream: Int): PlayOnlineActivity {
        page.playOnline("dev1", "1", stream)
        return open(started())
    }

    private fun PlayOnlineActivity.stateMessage() = findViewById<SurfaceStateView>(R.id.playStateView).findViewById<TextView>(R.id.message)

    /**
     * The list has no children until it is measured and laid out, hence the 1080x400 pass before
     * getChildAt. The tests use index 0 as snapshot, 1 as record, 2 as local playback and 3 as
     * cloud playback.
     */
    private fun PlayOnlineActivity.item(index: Int): View {
        val list = findViewById<RecyclerView>(R.id.functionContainer)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)
        return list.getChildAt(index)
    }

    @Test
    fun liveViewPlaysTheStreamAskedForAndSwitchesChannel() {
        page.playOnline("dev1", "1", 0)
        val shown = ArrayList<String>()
        // The listener is added in the created callback, after onCreate but before start and
        // resume. This lets it see the connecting text, which can be shown and cleared before open
        // returns.
        val screen: PlayOnlineActivity = open(started()) { created ->
            created.stateMessage().addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) { shown.add(s.toString()) }
            })
        }
        awaitTrue { screen.hwPlayerManager.playState.value == CONNECTED && screen.stateMessage().visibility == View.GONE }
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.connecting)))
        // The stream asked for in playOnline, 0, is the one in use.
        assertEquals(0, screen.hwPlayerManager.streamState.value)

        screen.findViewById<View>(R.id.chooseChannel).performClick()
        val chooser = await { screen.supportFragmentManager.findFragmentByTag("ChooseCameraFragment") as ChooseCameraFragment? }
        val channels = chooser.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // dev1 has two channels as seeded. The chooser list is laid out by hand so its second row
        // exists, and clicking it must switch to channel 2 and reconnect.
        awaitTrue { channels.adapter?.itemCount == 2 }
        channels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        channels.layout(0, 0, 1080, 800)
        channels.getChildAt(1).performClick()
        awaitTrue { screen.hwPlayerManager.getChannelNo() == 2 && screen.hwPlayerManager.playState.value == CONNECTED }
    }

    @Test
    fun functionBarAndFunctionViewWorkTheLiveView() {
        val screen = playOnline(1)
        val player = screen.hwPlayerManager
        awaitTrue { player.playState.value == CONNECTED }
        val bar = screen.findViewById<FunctionBar>(R.id.functionBar).mBinding
        bar.btnAudio.performClick()
        assertTrue(bar.btnAudio.isSelected)
        // The screen was opened on stream 1, so one click on the stream button moves to 0 and the
        // player reconnects.
        bar.btnStream.performClick()
        assertEquals(0, player.streamState.value)
        awaitTrue { player.playState.value == CONNECTED }
        bar.btnFullscreen.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
        controllerOf(screen).configurationChange(Configuration(screen.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        idle(500)
        assertEquals(View.VISIBLE, screen.findViewById<SurfaceStateView>(R.id.playStateView).fullScreenView.visibility)
        // Back while in full screen returns to portrait instead of leaving the screen.
        screen.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)

        // snapshot to the gallery, then a record with its running timer
        screen.item(0).performClick()
        awaitToast(R.string.capture_success)
        screen.item(1).performClick()
        awaitTrue { player.recordState.value == RECORD_START }
        val timer = screen.findViewById<TextView>(R.id.msgRecord)
        // idle(1000) moves the looper clock one second, so the record timer reads 00:00:01.
        idle(1000)
        assertEquals("00:00:01", timer.text.toString())
        screen.item(1).performClick()
        awaitTrue { player.recordState.value == RECORD_STOP }
        assertEquals(View.GONE, timer.visibility)
        awaitToast(R.string.record_successful)
        // The snapshot and the record both land under the player's root folder, as a .jpg and an
        // .mp4.
        val names = AbsPlayerTask.getRootFile()!!.list()!!
        assertTrue(names.any { it.endsWith(".jpg") } && names.any { it.endsWith(".mp4") })

        // local and cloud playback open the record tabs; channel 1 has both cloud services (LX first)
        screen.item(2).performClick()
        // Local playback starts the next screen with type 2. Each started(screen) call takes the
        // next intent, so the cloud click below yields its own intent, with type 1 and remoteType
        // 1.
        assertEquals(2, started(screen).getIntExtra("type", -1))
        // On channel 1 the cloud item settles as not activated, whereas on channel 2 in the next
        // test it becomes activated; each test waits for that state before clicking.
        awaitTrue { !screen.item(3).isActivated }
        screen.item(3).performClick()
        val cloud = started(screen)
        assertEquals(1, cloud.getIntExtra("type", -1))
        assertEquals(1, cloud.getIntExtra("remoteType", -1))
    }

    @Test
    fun cloudPlaybackIsRefusedWithoutCloudService() {
        page.playOnline("dev1", "2", 1)
        val screen: PlayOnlineActivity = open(started())
        awaitTrue { screen.hwPlayerManager.playState.value == CONNECTED }
        awaitTrue { screen.item(3).isActivated }
        screen.item(3).performClick()
        awaitToast(R.string.un_register_service)
        // A refused cloud click starts no activity at all.
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun leavingStopsThePlayerAndASecondScreenIsRefused() {
        // While the first screen plays, the second and third screens finish at once. Destroying
        // the refused second one does not free the place. The place is freed only after the first
        // screen is stopped and destroyed.
        val first = playOnline(1)
        awaitTrue { first.hwPlayerManager.playState.value == CONNECTED }
        val second = playOnline(1)
        assertTrue(second.isFinishing)
        controllerOf(second).pause().stop().destroy()
        // the refused screen leaves the first one's place taken
        val third = playOnline(1)
        assertTrue(third.isFinishing)
        controllerOf(third).pause().stop().destroy()

        // Stopping must bring the player to DISCONNECTED before destroy, and only after both can a
        // new screen stay open.
        controllerOf(first).pause().stop()
        awaitTrue { first.hwPlayerManager.playState.value == DISCONNECTED }
        controllerOf(first).destroy()
        assertFalse(playOnline(1).isFinishing)
    }
}
