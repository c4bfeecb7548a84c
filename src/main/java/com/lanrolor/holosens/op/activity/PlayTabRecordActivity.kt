/*
 * Plays recorded video for one device channel, switching between local records and a remote record
 * source set by remoteType, with a calendar for choosing the day. onCreate reads the launch
 * extras, then wires the views to one shared HwPlayerManager, which onStart and onStop start and
 * stop. Tab clicks and the calendar's confirm action change type or begin and end, then call
 * playMediaRecord. That method starts the matching player call and loads the record list for that
 * day. Orientation changes switch the fullscreen layout and the status bar.
 */
package com.lanrolor.holosens.op.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HwPlayerManager
import com.dratelor.jvplay.HwSurfaceViewHelper
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.getBeginDay
import com.lanrolor.holosens.op.getEndDay
import com.lanrolor.holosens.op.toggleOrientation
import com.lanrolor.holosens.op.toast
import com.lanrolor.holosens.op.calendar.CalendarHelper
import com.lanrolor.holosens.op.databinding.ActivityPlayTabRecordBinding
import core.serve.CoreServe
import core.widget.binding.LifecycleViewBindingProperty
import core.widget.setSelfActionBar
import kotlinx.coroutines.launch

class PlayTabRecordActivity : AppCompatActivity() {
    companion object {
        /**
         * Builds the launch intent for this screen with the calendar turned on. No "end" extra is
         * written, so onCreate always uses the end of today as the end time.
         */
        fun startOnlineRecord(
            activity: Activity, deviceId: String, channelNo: Int, streamType: Int, begin: Long, type: Int, remoteType: Int
        ) = activity.run {
            startActivity(
                Intent(this, PlayTabRecordActivity::class.java).apply {
                    putExtra("deviceId", deviceId)
                    putExtra("channelNo", channelNo)
                    putExtra("streamType", streamType)
                    // Zero or a negative begin is left out, so onCreate falls back to the start of
                    // today.
                    if (begin > 0) {
                        putExtra("begin", begin)
                    }
                    putExtra("calendar", true)
                    putExtra("type", type)
                    putExtra("remoteType", remoteType)
                }
            )
        }
    }

    /**
     * The binding is inflated from this activity's layoutInflater, and setContentView uses its
     * root.
     */
    private val mBinding by object : LifecycleViewBindingProperty<ActivityPlayTabRecordBinding>() {
        override fun getBinding(): ActivityPlayTabRecordBinding =
            ActivityPlayTabRecordBinding.inflate(layoutInflater)
    }
    private var deviceId = ""
    private var channelNo = -1
    private var type = HwPlayerManager.PLAY_TYPE_LOCAL_RECORD
    private var streamType = 1
    private var calendar: Boolean = false
    private var begin = 0L
    private var end = 0L
    private lateinit var hwPlayerManager: HwPlayerManager
    /**
     * Set by the calendar callback on each tap, but used only when the confirm menu item is
     * pressed. It stays 0 until the first tap.
     */
    private var selectCalendarTime: Long = 0
    private lateinit var mCalendarHelper: CalendarHelper
    private var isFullScreen = false                 //是否横屏
    /**
     * Starts at -1 so the first confirmed day always differs from it.
     */
    private var lastSelectCalendarTime: Long = -1
    /**
     * A value of -1 means no remote service; remoteTypeRecord then refuses the remote tab.
     */
    private var remoteType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        setSelfActionBar(mBinding.toolBar)

        // Each extra falls back to the field's initial value, so a missing deviceId stays empty
        // and a missing channelNo stays -1.
        deviceId = intent.getStringExtra("deviceId") ?: deviceId
        channelNo = intent.getIntExtra("channelNo", channelNo)
        streamType = intent.getIntExtra("streamType", streamType)

        calendar = intent.getBooleanExtra("calendar", calendar)
        val current = System.currentTimeMillis()
        // With no extras, the range is the current day, from its start to its end.
        begin = intent.getLongExtra("begin", current.getBeginDay())
        end = intent.getLongExtra("end", current.getEndDay())
        type = intent.getIntExtra("type", type)
        remoteType = intent.getIntExtra("remoteType", remoteType)

        // A missing device, a missing channel or a type outside 0..2 asks the activity to finish.
        if (deviceId.isEmpty() || channelNo == -1 || type !in 0..2) {
            finish()
        }
        // Any stream type other than 0 or 1 becomes 1 before the player is built with it.
        if (streamType != 0 && streamType != 1) {
            streamType = 1
        }

        val hwDisplay = HwSurfaceViewHelper(mBinding.playStateView.surfaceView)
        hwPlayerManager = HwPlayerManager(streamType, hwDisplay)
        // The callback only stores the picked time and fills the year, month and week labels.
        // Playback changes only after confirm.
        mCalendarHelper = CalendarHelper(this, hwPlayerManager, mBinding.calendarView) { selectTime, year, month, week ->
            selectCalendarTime = selectTime
            mBinding.tvYear.text = year.toString()
            mBinding.tvMonth.text = month.toString()
            mBinding.tvWeek.text = week
        }
        mBinding.playStateView.setRecordUi().setUpWith(this, hwPlayerManager)
        mBinding.functionBar.setUpWith(this, hwPlayerManager)
        mBinding.functionContainer.setUpWith(this, mBinding.playStateView.fullScreenView, hwPlayerManager)
        mBinding.functionContainer.setCalendarClick {
            if (calendar) {
                mBinding.calendarLayout.visibility = View.VISIBLE
                // Rebuilds the menu so onCreateOptionsMenu adds the confirm item while the
                // calendar is shown.
                invalidateOptionsMenu()
                mCalendarHelper.loadCurrent()
            }
        }
        // Closing the calendar here drops any day that was picked but not confirmed.
        mBinding.toolBarRemote.setOnClickListener {
            if (calendar) {
                mBinding.calendarLayout.visibility = View.GONE
                invalidateOptionsMenu()
            }
            if (type == HwPlayerManager.PLAY_TYPE_LOCAL_RECORD) {
                remoteTypeRecord()
                // A refused remote tab (no cloud service) keeps local playback and its day marks.
                if (type != HwPlayerManager.PLAY_TYPE_LOCAL_RECORD) mCalendarHelper.clearSchemeDate()
            }
        }
        mBinding.toolBarLocal.setOnClickListener {
            if (calendar) {
                mBinding.calendarLayout.visibility = View.GONE
                invalidateOptionsMenu()
            }
            // Clicking the local tab again while it is already selected does nothing.
            if (type != HwPlayerManager.PLAY_TYPE_LOCAL_RECORD) {
                localTypeRecord()
                mCalendarHelper.loadCurrent()
            }
        }
        // Starts the first playback only after the activity is started, which means after
        // hwPlayerManager.start() has run in onStart.
        lifecycleScope.launchWhenStarted {
            if (type == HwPlayerManager.PLAY_TYPE_LOCAL_RECORD) {
                localTypeRecord()
            } else {
                remoteTypeRecord()
            }
        }

        // An event value of 1 closes this screen; other values are ignored.
        CoreServe.logoutEvent().observe(this) {
            if (it == 1) finish()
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

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first leaves landscape, then closes an open calendar, and only after that leaves
        // the screen.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation()
        } else {
            if (mBinding.calendarLayout.isVisible) {
                mBinding.calendarLayout.visibility = View.GONE
                invalidateOptionsMenu()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val windowInsetsController = WindowCompat.getInsetsController(window, mBinding.root)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true
            windowInsetsController?.hide(WindowInsetsCompat.Type.statusBars())
        } else {
            isFullScreen = false
            windowInsetsController?.show(WindowInsetsCompat.Type.statusBars())
        }
        // The toolbar, function container and fullscreen state of the player view are changed 400
        // ms after the orientation change, while the status bar changes at once.
        mBinding.playStateView.postDelayed({
            if (isFullScreen) {
                mBinding.toolBar.setBackgroundColor(Color.TRANSPARENT)
                mBinding.functionContainer.visibility = View.GONE
            } else {
                mBinding.toolBar.setBackgroundColor(Color.WHITE)
                mBinding.functionContainer.visibility = View.VISIBLE
            }
            mBinding.playStateView.setFullScreen(isFullScreen)
        }, 400)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                // The toolbar's up arrow goes through the same back steps as the system back key.
                onBackPressed()
                return true
            }
            item.itemId == R.id.action_confirm -> {
                mBinding.calendarLayout.visibility = View.GONE
                invalidateOptionsMenu()
                // Confirm hides the calendar before reloading, so the menu rebuild removes the
                // confirm item again.
                reloadCalendar(selectCalendarTime)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        val windowInsetsController = WindowCompat.getInsetsController(window, mBinding.root)
        // Applies the status bar state again on resume, following the last orientation seen in
        // onConfigurationChanged.
        if (isFullScreen) {
            windowInsetsController?.hide(WindowInsetsCompat.Type.statusBars())
        } else {
            windowInsetsController?.show(WindowInsetsCompat.Type.statusBars())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (calendar && mBinding.calendarLayout.isVisible) {
            menuInflater.inflate(R.menu.menu_confirm, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Reloads only when a day was actually picked (time > 0) and it differs from the last
     * confirmed one. For example, confirming the same day twice plays it only once. Both begin and
     * end are taken from the chosen day.
     */
    private fun reloadCalendar(time: Long) {
        if (calendar && time > 0 && lastSelectCalendarTime != time) {
            lastSelectCalendarTime = time
            begin = time.getBeginDay()
            end = lastSelectCalendarTime.getEndDay()
            mBinding.playStateView.setSelectTimeTxt(begin)
            mBinding.functionContainer.setSelectTimeTxt(begin)
            playMediaRecord(begin, end)
        }
    }

    private fun playMediaRecord(begin: Long, end: Long) {
        // The cloud types play the range from begin to end, while local playback uses only begin.
        // A type that matches none of the three branches starts nothing.
        when (type) {
            HwPlayerManager.PLAY_TYPE_DJ_CLOUD_RECORD -> {
                hwPlayerManager.playDjRecord(deviceId, channelNo, begin, end)
                // The record list for the function container loads in a coroutine bound to this
                // activity's lifecycle.
                lifecycleScope.launch { mBinding.functionContainer.loadRecord(begin) }
            }
            HwPlayerManager.PLAY_TYPE_LX_CLOUD_RECORD -> {
                hwPlayerManager.playLxRecord(deviceId, channelNo, begin, end)
                lifecycleScope.launch { mBinding.functionContainer.loadRecord(begin) }
            }
            HwPlayerManager.PLAY_TYPE_LOCAL_RECORD -> {
                hwPlayerManager.playLocalRecord(deviceId, channelNo, begin)
                lifecycleScope.launch { mBinding.functionContainer.loadRecord(begin) }
            }
        }
    }

    /**
     * Selects the local tab, stores the local type and plays the current begin to end range.
     */
    private fun localTypeRecord() {
        mBinding.toolBarLocal.isSelected = true
        mBinding.toolBarRemote.isSelected = false
        type = HwPlayerManager.PLAY_TYPE_LOCAL_RECORD
        playMediaRecord(begin, end)
    }

    /**
     * When the remote service is missing, only a toast is shown; type and the tab selection stay
     * as they were.
     */
    private fun remoteTypeRecord() {
        if (remoteType == -1) {
            toast(R.string.un_register_service)
            return
        }
        mBinding.toolBarLocal.isSelected = false
        mBinding.toolBarRemote.isSelected = true
        // The remote tab plays with whichever cloud type remoteType holds.
        type = remoteType
        playMediaRecord(begin, end)
    }
}
