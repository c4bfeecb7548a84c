/*
 * Tests the record playback screen for cloud records and for alarm details, using server
 * recordings of ten minutes from begin. The first test checks the title and that play starts at
 * begin. It then covers seeking by dragging the timeline, the fast button, the play/pause button
 * and the refusal to change speed while recording, and finally that the page's playRecord asks for
 * type 2. The second test checks that opening an alarm detail sets the alarm's flag on the server
 * to 1. It also checks that playback starts 15 s before the alarm time.
 */
package com.lanrolor.holosens.op.activity

import android.view.View
import android.widget.TextView
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.HwPlayerManager
import com.dratelor.jvplay.HwPlayerManager.Companion.CONNECTED
import com.dratelor.jvplay.HwPlayerManager.Companion.PAUSE
import com.dratelor.jvplay.HwPlayerManager.Companion.RECORD_START
import com.dratelor.jvplay.HwPlayerManager.Companion.RECORD_STOP
import com.dratelor.jvplay.HwPlayerManager.Companion.RESUME
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.player.widget.FunctionBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PlayRecordActivityTest : PlayerTestBase() {
    /**
     * Today at 01:00:00.000 local time; the recordings span begin to begin + 600_000 ms, that is
     * ten minutes.
     */
    private val begin = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 1); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Reads the private hwPlayerManager field by reflection; a rename breaks this only at run
     * time.
     */
    private fun PlayRecordActivity.player(): HwPlayerManager =
        PlayRecordActivity::class.java.getDeclaredField("hwPlayerManager").apply { isAccessible = true }.get(this) as HwPlayerManager

    @Test
    fun cloudRecordPlaysOnItsTimelineWithSeekSpeedAndPause() {
        server.addRecording("dev1", 1, 0, begin, begin + 600_000)
        page.playMediaRecord("dev1", "1", begin, begin + 600_000, 0)
        val screen: PlayRecordActivity = open(started())
        val player = screen.player()
        assertEquals(screen.getString(R.string.dj_remote_record), screen.findViewById<TextView>(R.id.toolBarTitle).text.toString())
        awaitTrue { player.playState.value == CONNECTED }
        val controls = screen.findViewById<View>(R.id.functionContainer)
        val time = controls.findViewById<TextView>(R.id.select_time)
        // Only the leading 17 characters of the formatted begin are compared, so later characters
        // may differ as playback moves on.
        awaitTrue { time.text.startsWith(HWUtils.format.format(begin).substring(0, 17)) }

        // a drag of the timeline (scrollable once the day's records are on it) seeks forward ~5 minutes
        val timeline = controls.findViewById<View>(R.id.timeScaleView)
        // The drag starts at the timeline's centre and moves left by one sixteenth of its width in
        // five steps. The seek is accepted anywhere from 240 000 to 400 000 ms after begin, that
        // is 4 to about 6.7 minutes.
        drag(timeline, timeline.width / 2f, timeline.height / 2f, -timeline.width / 16f, 0f)
        await { player.recordTime.value?.takeIf { it in begin + 240_000..begin + 400_000 } }

        val fast = controls.findViewById<View>(R.id.btn_fast)
        val playPause = controls.findViewById<View>(R.id.play_pause_img)
        fast.performClick()
        // One fast click gives speed 1, and the play/pause click after it brings speed back to 0.
        awaitTrue { player.playSpeed.value == 1 }
        playPause.performClick()
        awaitTrue { player.playSpeed.value == 0 }
        // no speed change while recording
        val record = screen.findViewById<FunctionBar>(R.id.functionBar).mBinding.btnRecord
        record.performClick()
        awaitTrue { player.recordState.value == RECORD_START }
        fast.performClick()
        awaitToast(R.string.is_record_can_set_speed)
        // The refused click leaves the speed where it was, at 0.
        assertEquals(0, player.playSpeed.value)
        record.performClick()
        awaitTrue { player.recordState.value == RECORD_STOP }

        playPause.performClick()
        awaitTrue { player.playState.value == PAUSE }
        playPause.performClick()
        awaitTrue { player.playState.value == RESUME }

        // the page's playRecord asks for the device's own record (type 2)
        page.playRecord("dev1", "1", begin, begin + 600_000)
        // started() with no argument reads the next intent the host was asked to start.
        assertEquals(2, started().getIntExtra("type", -1))
    }

    @Test
    fun alarmDetailMarksTheAlarmHandledAndPlaysItsRecord() {
        server.addAlarm("w1", "dev1", 1)
        server.addRecording("dev1", 1, 1, begin, begin + 600_000)
        val at = begin + 120_000
        // The alarm's time is passed in HWUtils.format, the same format the screen shows.
        page.openPlayer("alarmMessage/alarmDetail?warningId=w1&deviceId=dev1&channelNo=1&time=${HWUtils.format.format(at)}")
        val intent = started()
        // The flag is already set when the intent is started, before the screen is opened.
        assertEquals(1, server.alarmFlag("w1"))
        assertEquals(1, intent.getIntExtra("type", -1))
        // at is begin + 120 000, so the begin extra is begin + 105 000, that is 15 s before the
        // alarm.
        assertEquals(at - 15_000, intent.getLongExtra("begin", 0))
        val screen: PlayRecordActivity = open(intent)
        assertEquals(screen.getString(R.string.lx_remote_record), screen.findViewById<TextView>(R.id.toolBarTitle).text.toString())
        awaitTrue { screen.player().playState.value == CONNECTED }
        await { screen.player().recordTime.value?.takeIf { it >= at - 15_000 } }
    }
}
