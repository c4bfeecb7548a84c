/*
 * Tests the tabbed record screen, with a local tab, a remote tab and a calendar of days that have
 * records. The first test first makes a device record of today by playing dev1's live stream for
 * about a second with a player not tied to any screen. It then opens the screen on the local tab
 * and finds a marked day in the calendar, and checks that the remote tab is refused without cloud
 * service. Confirming the marked day must replay it from the day's start. The second test seeds a
 * cloud recording at 01:00 today and checks that the remote tab plays it.
 */
package com.lanrolor.holosens.op.activity

import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.HwPlayerManager
import com.dratelor.jvplay.HwPlayerManager.Companion.CONNECTED
import com.dratelor.jvplay.HwPlayerManager.Companion.CONNECTING
import com.dratelor.jvplay.HwSurfaceViewHelper
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.getBeginDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class PlayTabRecordActivityTest : PlayerTestBase() {

    private fun PlayTabRecordActivity.player(): HwPlayerManager =
        PlayTabRecordActivity::class.java.getDeclaredField("hwPlayerManager").apply { isAccessible = true }.get(this) as HwPlayerManager

    /**
     * Collects every TextView in a view tree depth first; views that are neither TextView nor
     * ViewGroup add nothing.
     */
    private fun cells(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Gives the first calendar cell whose text ends with the record marker, or null when no day is
     * marked, which keeps await polling.
     */
    private fun PlayTabRecordActivity.markedDay() = cells(findViewById(R.id.calendarView)).firstOrNull { it.text.endsWith("录") }

    @Test
    fun localAndRemoteTabsAndTheCalendarReplayAChosenDay() {
        // the camera keeps what it streamed live as its own (SD card) record of today
        val live = HwPlayerManager(1, HwSurfaceViewHelper(SurfaceView(host)))
        live.playOnline("dev1", 1)
        awaitTrue { live.playState.value == CONNECTED }
        // Real time, not the looper clock, passes while the live stream plays, so the device side
        // has over a second to record before stop.
        Thread.sleep(1100)
        live.stop()

        PlayTabRecordActivity.startOnlineRecord(host, "dev1", 1, 1, 0L, 2, -1)
        val screen: PlayTabRecordActivity = open(started())
        val player = screen.player()
        val local = screen.findViewById<View>(R.id.toolBarLocal)
        val remote = screen.findViewById<View>(R.id.toolBarRemote)
        assertTrue(local.isSelected)
        awaitTrue { player.playState.value == CONNECTED }

        val controls = screen.findViewById<View>(R.id.functionContainer)
        controls.findViewById<View>(R.id.linearlayout_time).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.calendarLayout).visibility)
        await { screen.markedDay() }

        // no cloud service: the remote tab is refused and local playback keeps its marked days
        remote.performClick()
        awaitToast(R.string.un_register_service)
        // The refusal keeps the local tab selected, and the calendar keeps its marked day.
        assertTrue(local.isSelected && !remote.isSelected)
        assertTrue(screen.markedDay() != null)

        // choosing the marked day and confirming replays that day from its start
        controls.findViewById<View>(R.id.linearlayout_time).performClick()
        screen.markedDay()!!.performClick()
        val states = ArrayList<Int>()
        // observeForever keeps every state change, so a brief CONNECTING between confirm and
        // CONNECTED is still seen.
        player.playState.observeForever { states.add(it) }
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_confirm))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.calendarLayout).visibility)
        awaitTrue { states.contains(CONNECTING) && player.playState.value == CONNECTED }
        val day = System.currentTimeMillis().getBeginDay()
        // The first 10 characters of the formatted start of today must lead the shown time.
        assertTrue(controls.findViewById<TextView>(R.id.select_time).text.startsWith(HWUtils.format.format(day).substring(0, 10)))
    }

    @Test
    fun remoteTabPlaysTheCloudRecordWithCloudService() {
        // begin is 01:00 today, 3 600 000 ms after the day's start; this call passes 1 as the last
        // argument where the first test passed -1.
        val begin = System.currentTimeMillis().getBeginDay() + 3_600_000
        server.addRecording("dev1", 1, 1, begin, begin + 600_000)
        PlayTabRecordActivity.startOnlineRecord(host, "dev1", 1, 1, begin, 2, 1)
        val screen: PlayTabRecordActivity = open(started())
        awaitTrue { screen.player().playState.value == CONNECTED }
        screen.findViewById<View>(R.id.toolBarRemote).performClick()
        assertTrue(screen.findViewById<View>(R.id.toolBarRemote).isSelected)
        // Playback must start within the first minute of the seeded recording.
        await { screen.player().recordTime.value?.takeIf { it in begin..begin + 60_000 } }
    }
}
