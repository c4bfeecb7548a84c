/*
 * Plays back a recording for one device channel, choosing local, Dj or Lx record playback by an
 * integer type read from the launching intent. onCreate reads and checks the extras, builds one
 * HwPlayerManager around the play view's surface, and shares it with the calendar helper and the
 * view components. Playback is requested once the lifecycle reaches STARTED, and the player is
 * started in onStart and stopped in onStop. In calendar mode a picked date is only held until the
 * confirm menu item is tapped, which then recomputes the day bounds and replays. The companion
 * functions build intents with the same extra keys that onCreate reads.
 */
package com.lanrolor.holosens.op.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HwPlayerManager
import com.dratelor.jvplay.HwSurfaceViewHelper
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.getBeginDay
import com.lanrolor.holosens.op.getEndDay
import com.lanrolor.holosens.op.toggleOrientation
import com.lanrolor.holosens.op.calendar.CalendarHelper
import com.lanrolor.holosens.op.databinding.ActivityPlayRecordBinding
import core.serve.CoreServe
import core.widget.setSelfActionBar
import core.widget.binding.LifecycleViewBindingProperty
import kotlinx.coroutines.launch

class PlayRecordActivity : AppCompatActivity() {

    /**
     * An empty deviceId and a channelNo of -1 mark a missing extra; onCreate checks for both
     * before using them.
     */
    private var deviceId: String = ""
    private var channelNo: Int = -1
    /**
     * Playback window in epoch milliseconds; it is set from the intent in onCreate and reset by
     * reloadCalendar when a new day is confirmed.
     */
    private var begin: Long = 0L
    private var end: Long = 0L
    // 0: Dj record, 1: Lx record, 2: local record
    private var type: Int = HwPlayerManager.PLAY_TYPE_LOCAL_RECORD
    /**
     * Only 0 and 1 are accepted; onCreate resets any other value to 1 before the player is built.
     */
    private var streamType: Int = 1

    /**
     * Set from the orientation in onConfigurationChanged, then read by the delayed toolbar update
     * there and by onResume to reapply the status bar state.
     */
    private var isFullScreen: Boolean = false

    /**
     * The delegate supplies the binding by inflating the layout; onCreate sets mBinding.root as
     * content before touching any child view.
     */
    private val mBinding by object : LifecycleViewBindingProperty<ActivityPlayRecordBinding>() {
        override fun getBinding(): ActivityPlayRecordBinding =
            ActivityPlayRecordBinding.inflate(layoutInflater)
    }

    /**
     * Both are assigned in onCreate, and onStart and onStop call hwPlayerManager, so they depend
     * on onCreate having run first.
     */
    private lateinit var hwPlayerManager: HwPlayerManager
    private lateinit var mCalendarHelper: CalendarHelper

    /**
     * 开启日历查看录像
     */
    private var calendar = false

    /**
     * Updated on every calendar callback but applied only on confirm; the -1 start means the first
     * confirmed positive time always counts as new.
     */
    private var selectCalendarTime: Long = 0L
    private var lastSelectCalendarTime: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(mBinding.root)
        setSelfActionBar(mBinding.toolBar)

        // Each extra falls back to the field's current value, so an absent extra leaves the
        // sentinel in place for the check below.
        deviceId = intent.getStringExtra("deviceId") ?: deviceId
        channelNo = intent.getIntExtra("channelNo", channelNo)
        streamType = intent.getIntExtra("streamType", streamType)

        calendar = intent.getBooleanExtra("calendar", calendar)

        type = intent.getIntExtra("type", type)

        // Both defaults come from a single currentTimeMillis snapshot, so begin and end are
        // computed from the same instant.
        val currentTimeMillis = System.currentTimeMillis()
        begin = intent.getLongExtra("begin", currentTimeMillis.getBeginDay())
        end = intent.getLongExtra("end", currentTimeMillis.getEndDay())

        // type is accepted only within 0..2; anything outside, an empty device id or a missing
        // channel triggers finish().
        if (deviceId.isEmpty() || channelNo == -1 || type < 0 || type > 2) {
            finish()
        }

        mBinding.toolBarTitle.text = resources.getString(HwPlayerManager.getRecordPlayTypeName(type))
        // For example, a streamType of 5 becomes 1, while 0 is kept.
        if (streamType != 0 && streamType != 1) {
            streamType = 1
        }

        // This single manager instance is passed to the calendar helper, play view, function bar
        // and function container.
        hwPlayerManager = HwPlayerManager(streamType, HwSurfaceViewHelper(mBinding.playStateView.surfaceView))
        // The callback only records the picked time and updates the year, month and week labels;
        // no replay happens until the confirm item is tapped.
        mCalendarHelper = CalendarHelper(this, hwPlayerManager, mBinding.calendarView) { time, year, month, week ->
            selectCalendarTime = time
            mBinding.tvYear.text = "$year"
            mBinding.tvMonth.text = "$month"
            mBinding.tvWeek.text = week
        }

        mBinding.playStateView.setRecordUi().setUpWith(this, hwPlayerManager)
        mBinding.functionBar.setUpWith(this, hwPlayerManager)
        mBinding.functionContainer.setUpWith(this, mBinding.playStateView.fullScreenView, hwPlayerManager)
        // Clicks do nothing unless the calendar extra was true; invalidateOptionsMenu makes
        // onCreateOptionsMenu add the confirm item now that the layout is visible.
        mBinding.functionContainer.setCalendarClick {
            if (calendar) {
                mBinding.calendarLayout.visibility = View.VISIBLE
                invalidateOptionsMenu()
                mCalendarHelper.loadCurrent()
            }
        }

        // 开始播放
        lifecycleScope.launchWhenStarted {
            playMediaRecord(begin, end)
        }

        // Only a value of 1 closes the screen; null and other values are ignored.
        CoreServe.logoutEvent().observe(this) {
            if (it != null) {
                if (it == 1) {
                    finish()
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()
        hwPlayerManager.start()
    }

    override fun onStop() {
        super.onStop()
        hwPlayerManager.stop()
    }

    /**
     * Checks run in order: leave landscape first, then close an open calendar, and only then use
     * the default back handling.
     */
    override fun onBackPressed() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation()
        } else if (mBinding.calendarLayout.visibility == View.VISIBLE) {
            mBinding.calendarLayout.visibility = View.GONE
            invalidateOptionsMenu()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The controller may be null, so every use of it is a safe call.
        val windowInsetsController =
            WindowCompat.getInsetsController(window, mBinding.root)


        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true
            windowInsetsController?.hide(WindowInsetsCompat.Type.statusBars())
        } else {
            isFullScreen = false
            windowInsetsController?.show(WindowInsetsCompat.Type.statusBars())
        }

        // The toolbar and full screen updates run 400 ms after the configuration change, posted on
        // the play view, and read isFullScreen at that moment.
        mBinding.playStateView.postDelayed({
            if (isFullScreen) {
                // 隐藏ToolBar
                mBinding.toolBarTitle.visibility = View.INVISIBLE
                mBinding.toolBar.setBackgroundColor(Color.TRANSPARENT)
                mBinding.functionContainer.visibility = View.GONE
                // Drawable.setTint is only available from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBinding.toolBar.navigationIcon?.setTint(Color.WHITE)
                }
            } else {
                // 显示ToolBar
                mBinding.toolBarTitle.visibility = View.VISIBLE
                mBinding.toolBar.setBackgroundColor(Color.WHITE)
                mBinding.functionContainer.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBinding.toolBar.navigationIcon?.setTint(Color.parseColor("#333333"))
                }
            }

            mBinding.playStateView.setFullScreen(isFullScreen)
        }, 400)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through onBackPressed, so it also exits landscape or closes
        // the calendar before leaving.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else if (item.itemId == R.id.action_confirm) {
            mBinding.calendarLayout.visibility = View.GONE
            invalidateOptionsMenu()

            reloadCalendar(selectCalendarTime)

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On each resume, the status bar visibility is reapplied to match the last known isFullScreen
     * value.
     */
    override fun onResume() {
        super.onResume()
        val windowInsetsController =
            WindowCompat.getInsetsController(window, mBinding.root)

        if (isFullScreen) {
            windowInsetsController?.hide(WindowInsetsCompat.Type.statusBars())
        } else {
            windowInsetsController?.show(WindowInsetsCompat.Type.statusBars())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The confirm item appears only when calendar mode is on and the calendar layout is
        // showing.
        if (calendar) {
            if (mBinding.calendarLayout.visibility == View.VISIBLE) {
                menuInflater.inflate(R.menu.menu_confirm, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * 日历控件选中后，重新加载录像
     * @param time Long 日历上选中的时间
     */
    private fun reloadCalendar(time: Long) {
        // Example: confirming the same day twice replays only once, and a time of 0 (nothing
        // picked yet) is ignored.
        if (calendar && time > 0 && lastSelectCalendarTime != time) {
            lastSelectCalendarTime = time
            begin = lastSelectCalendarTime.getBeginDay()
            end = lastSelectCalendarTime.getEndDay()
            // Both labels are updated before the replay, so the UI shows the new day even while
            // playback starts.
            mBinding.playStateView.setSelectTimeTxt(begin) // 更新播放器里的UI
            mBinding.functionContainer.setSelectTimeTxt(begin) // 更新功能bar里的UI
            playMediaRecord(begin, end)
        }
    }

    /**
     * 播放媒体录像
     */
    private fun playMediaRecord(begin: Long, end: Long) {
        // Each branch asks the player to play and then loads the record list for begin in a
        // coroutine; the local branch does not pass end, and a type outside the three constants
        // does nothing.
        when (type) {
            HwPlayerManager.PLAY_TYPE_LOCAL_RECORD -> {
                hwPlayerManager.playLocalRecord(deviceId, channelNo, begin)
                lifecycleScope.launch { mBinding.functionContainer.loadRecord(begin) }
            }
            HwPlayerManager.PLAY_TYPE_DJ_CLOUD_RECORD -> {
                hwPlayerManager.playDjRecord(deviceId, channelNo, begin, end)
                lifecycleScope.launch { mBinding.functionContainer.loadRecord(begin) }
            }
            HwPlayerManager.PLAY_TYPE_LX_CLOUD_RECORD -> {
                hwPlayerManager.playLxRecord(deviceId, channelNo, begin, end)
                lifecycleScope.launch { mBinding.functionContainer.loadRecord(begin) }
            }

        }
    }


    companion object {
        /**
         * No "end" extra is put here, so onCreate falls back to the end bound derived from the
         * current time.
         */
        fun startPlayLocalRecord(
            activity: Activity, deviceId: String,
            channelNo: Int,
            streamType: Int,
            begin: Long,
            calendar: Boolean
        ) = activity.run {
            val intent = Intent(this, PlayRecordActivity::class.java).apply {
                putExtra("deviceId", deviceId)
                putExtra("channelNo", channelNo)
                putExtra("streamType", streamType)
                putExtra("begin", begin)

                putExtra("type", HwPlayerManager.PLAY_TYPE_LOCAL_RECORD)
                putExtra("calendar", calendar)
            }
            startActivity(intent)
        }

        /**
         * Both bounds are passed, and onCreate reads them as given without defaulting.
         */
        fun startPlayDjRecord(
            activity: Activity, deviceId: String,
            channelNo: Int,
            streamType: Int,
            begin: Long,
            end: Long,
            calendar: Boolean
        ) = activity.run {
            val intent = Intent(this, PlayRecordActivity::class.java).apply {
                putExtra("deviceId", deviceId)
                putExtra("channelNo", channelNo)
                putExtra("streamType", streamType)
                putExtra("begin", begin)
                putExtra("end", end)

                putExtra("type", HwPlayerManager.PLAY_TYPE_DJ_CLOUD_RECORD)
                putExtra("calendar", calendar)
            }
            startActivity(intent)
        }

        /**
         * This matches startPlayDjRecord except for the type extra, which selects the Lx branch in
         * playMediaRecord.
         */
        fun startPlayLxRecord(
            activity: Activity, deviceId: String,
            channelNo: Int,
            streamType: Int,
            begin: Long,
            end: Long,
            calendar: Boolean
        ) = activity.run {
            val intent = Intent(this, PlayRecordActivity::class.java).apply {
                putExtra("deviceId", deviceId)
                putExtra("channelNo", channelNo)
                putExtra("streamType", streamType)
                putExtra("begin", begin)
                putExtra("end", end)

                putExtra("type", HwPlayerManager.PLAY_TYPE_LX_CLOUD_RECORD)
                putExtra("calendar", calendar)
            }
            startActivity(intent)
        }
    }


}
