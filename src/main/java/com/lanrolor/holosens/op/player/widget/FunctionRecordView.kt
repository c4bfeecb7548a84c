/*
 * Shows playback controls and a timeline of one day's recordings for an HwPlayerManager. setUpWith
 * must run first: it stores the manager and lifecycle scope and subscribes to the manager's speed,
 * record-time, play-state and stream-state LiveData. Reported record times scroll the timeline on
 * their own, except while the user drags it; a finished drag seeks the player with skipTo. Each
 * stream-state emission reloads the day's record list into this timeline and into the linked
 * FullScreenFunctionView. Speed is an integer from -2 to 2 that the buttons, the observers and
 * speedUi share, with 0 as normal playback.
 */
package com.lanrolor.holosens.op.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.HwPlayerManager
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.databinding.WidgetLayoutFunctionRecordViewBinding
import com.lanrolor.holosens.op.player.widget.timeline.TimeScaleView
import com.lanrolor.holosens.op.getBeginDay
import core.common.JSON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.TimeUnit

class FunctionRecordView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Null until setUpWith, and every call on it is null-safe, so before then the play button does
     * nothing and the speed buttons fall back to the old speed.
     */
    private var mHwPlayerManager: HwPlayerManager? = null
    private var mLifecycleCoroutineScope: LifecycleCoroutineScope? = null
    private lateinit var mBinding: WidgetLayoutFunctionRecordViewBinding

    //拖动layout 更改时间 响应时间
    private val MAX_RECORD_DATA_TIME = 5000L
    private var mFullScreenFunctionView: FullScreenFunctionView? = null
    /**
     * Direction of the last finished drag relative to lastSecond: 1 for the same second or later,
     * -1 for earlier. The record-time observer reads it to decide when auto-scrolling resumes.
     */
    private var aboveSecond = 0
    /**
     * Wall-clock ms of the latest drag callback. Manual mode ends once a record time arrives more
     * than MAX_RECORD_DATA_TIME (5000 ms) after it.
     */
    private var lastTouchTime = 0L
    /**
     * Second of the day where the last drag stopped. It is zeroed whenever the timelines reset or
     * the player disconnects.
     */
    private var selectSecond = 0
    /**
     * Base for every seconds-to-ms conversion in this view, so changing it shifts what each
     * timeline second means.
     */
    internal var currentTimeDay = 0L //当前日期的凌晨12：0时间戳

    init {
        mBinding = WidgetLayoutFunctionRecordViewBinding.inflate(LayoutInflater.from(context), this)
        this.orientation = VERTICAL
        mBinding.btnSlow.setOnClickListener {
            // Speed stays within -2..2; a null manager or a failed setSpeed counts as failure and
            // the speed goes back to what it was.
            val previous = speed
            speed--
            speed = speed.coerceAtLeast(-2)
            // Icons are not redrawn here. They change only when the manager's playSpeed emits.
            val success = mHwPlayerManager?.setSpeed(speed) == true
            if (!success) {
                speed = previous // Revert if failed
            }
        }

        mBinding.btnFast.setOnClickListener {
            val previous = speed
            speed++
            speed = speed.coerceAtMost(2)
            val success = mHwPlayerManager?.setSpeed(speed) == true
            if (!success) {
                speed = previous // Revert if failed
            }
        }
        // At any non-normal speed this button (drawn as reset by speedUi) returns to speed 0
        // without checking the result. Only at speed 0 does it pause or resume.
        mBinding.playPauseImg.setOnClickListener {
            if (speed != 0) {
                speed = 0
                mHwPlayerManager?.setSpeed(0)
            } else {
                mHwPlayerManager?.togglePauseAndResume()
            }
        }
        // The timeline starts locked. loadRecord enables dragging only after records arrive.
        mBinding.timeScaleView.setAllBlockNum(80)
        mBinding.timeScaleView.setCenterSecond(0)
        mBinding.timeScaleView.setCanScroll(false)
    }
    /**
     * Declared after init, but init only registers listeners, so this 0 is set before any click
     * reads it.
     */
    private var speed = 0

    fun setUpWith(
        activity: AppCompatActivity,
        view: FullScreenFunctionView,
        hwPlayerManager: HwPlayerManager,
    ) {
        this.mLifecycleCoroutineScope = activity.lifecycleScope
        this.mHwPlayerManager = hwPlayerManager
        mFullScreenFunctionView = view


        // Keeps the local speed in step with the manager, replacing any value the buttons set, and
        // redraws all three icons.
        hwPlayerManager.playSpeed.observe(activity) {
            speed = it
            speedUi(it)

        }

        // Starts on the day of the current clock time. setSelectTimeTxt, or a record time on
        // another day, moves it.
        currentTimeDay = getBeginDay(System.currentTimeMillis())

        hwPlayerManager.recordTime.observe(activity) {

            // Updates are dropped while the timeline reports isScrolling, so they cannot move it
            // then.
            if (mBinding.timeScaleView.isScrolling) return@observe

            if (currentTimeDay == 0L) {//初始化 时区 日期天
                currentTimeDay = getBeginDay(it)
            }
            val newDay = getBeginDay(it)

            // A record time on another day re-bases the day, so timeSecond below stays within that
            // day's seconds.
            if (currentTimeDay != newDay) { //切换新的一天
                currentTimeDay = newDay
            }
            Timber.i("recordTime " + HWUtils.format.format(currentTimeDay))
            // Truncates to whole seconds: a time 3,723,500 ms after the day start gives 3723.
            val timeSecond = TimeUnit.SECONDS.convert(it - currentTimeDay, TimeUnit.MILLISECONDS).toInt()
            val timeScaleView = mBinding.timeScaleView
            if (timeScaleView.isManuScroll) {
                //按拖动方向判断播放进度是否越过选择位置，越过则恢复自动滚动
                val disBothTime =
                    if (aboveSecond == -1) timeSecond >= selectSecond else if (aboveSecond == 1) timeSecond <= selectSecond else true
                // Example: after a forward drag to selectSecond 3600, manual mode holds while
                // reported seconds stay at or below 3600, and the first report of 3601 hands
                // control back to auto-scroll. After a backward drag, a report below selectSecond
                // does the same.
                if (!disBothTime) {
                    timeScaleView.isManuScroll = false
                }
                //距上次手动拖动超过 MAX_RECORD_DATA_TIME 停止接受
                if (System.currentTimeMillis() - lastTouchTime > MAX_RECORD_DATA_TIME) {
                    timeScaleView.isManuScroll = false
                }

            }
            if (!mBinding.timeScaleView.isManuScroll) {
                // lastSecond dedupes, so scrolling, the label and setSelectPlayTime change at most
                // once per whole second.
                if (lastSecond != timeSecond) {
                    Timber.e("NumberListener-> Listener lastSecond:$lastSecond timeSecond :$timeSecond")
                    lastSecond = timeSecond
                    mBinding.timeScaleView.scrollToTime(lastSecond)
                    mBinding.selectTime.text = HWUtils.format.format(it)
                    // The player also gets the shown time here, so its selected time follows the
                    // timeline during auto-scroll.
                    mHwPlayerManager?.setSelectPlayTime(it)
                }
            }


        }

        hwPlayerManager.playState.observe(activity) {
            when (it) {
                //播放状态：1，暂停状态：2，都显示成播放
                HwPlayerManager.CONNECTING, HwPlayerManager.CONNECTED -> {
                    // Only at normal speed; at other speeds the reset icon from speedUi stays.
                    if (speed == 0) mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_portrait_playing)
                }

                HwPlayerManager.DISCONNECTED -> {
                    // Speed is reset locally without calling setSpeed, and the old drag target is
                    // cleared.
                    speed = 0
                    speedUi(speed)
                    selectSecond = 0
                }

                HwPlayerManager.RESUME -> {
                    if (speed == 0) mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_portrait_playing)
                }

                HwPlayerManager.PAUSE -> {
                    if (speed == 0) mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_portrait_paused)
                }
            }
        }
        hwPlayerManager.streamState.observe(activity) {
            // Every stream-state value triggers a reload for currentTimeDay on the lifecycle
            // scope, whatever the value is.
            mLifecycleCoroutineScope?.launch {
                loadRecord(currentTimeDay)
            }
        }
    }

    /**
     * Attached only while records are loaded. With a null listener, drags produce no callbacks
     * here.
     */
    private var numberListener: TimeScaleView.NumberListener = object : TimeScaleView.NumberListener {
        override fun onChanged(mTimeScaleView: TimeScaleView, second: Int) {
            //秒数变化
            if (mTimeScaleView.isManuScroll) {
                // Refreshing lastTouchTime on each change keeps the 5 s manual window open during
                // a long drag.
                lastTouchTime = System.currentTimeMillis()
                // Only the label moves while dragging. Second 45000 gives currentTimeDay plus
                // 45,000,000 ms, which is 12:30:00 into the day.
                val currentTime = currentTimeDay + TimeUnit.MILLISECONDS.convert(
                    second.toLong(), TimeUnit.SECONDS
                )
                mBinding.selectTime.text = HWUtils.format.format(currentTime)
            }
        }

        override fun onFinished(timeScaleView: TimeScaleView, second: Int) {
            //停止变化
            if (timeScaleView.isManuScroll) {
                lastTouchTime = System.currentTimeMillis()
                // A drag ending on the same second counts as forward (1).
                if (second >= lastSecond) {
                    aboveSecond = 1
                } else if (second < lastSecond) {
                    aboveSecond = -1
                } else {
                    aboveSecond = 0
                }
                selectSecond = second
                Timber.i("NumberListener-> onFinished second:$second,lastSecond:$lastSecond, aboveSecond:$aboveSecond")
                val currentTime = currentTimeDay + TimeUnit.MILLISECONDS.convert(
                    second.toLong(), TimeUnit.SECONDS
                )
                // The selected time is stored before skipTo asks the player to jump there.
                mHwPlayerManager?.setSelectPlayTime(currentTime)
                mBinding.selectTime.text = HWUtils.format.format(currentTime)
                mHwPlayerManager?.skipTo(currentTime)
            }
        }
    }

    /**
     * Maps each speed to the icons of the three buttons. A value outside -2..2 changes nothing.
     */
    private fun speedUi(speed:Int){
        when (speed) {
            -2 -> {
                mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_portrait_reset)
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_portrait_1_4)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_portrait_fast)
            }

            -1 -> {
                mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_portrait_reset)
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_portrait_1_2)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_portrait_fast)
            }

            0 -> {
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_portrait_slow)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_portrait_fast)
                // At normal speed the play/pause icon follows the play state; null, 0 or 6
                // (paused) shows paused.
                val playState = mHwPlayerManager?.playState?.value
                mBinding.playPauseImg.setImageResource(
                    if (playState != null && playState != HwPlayerManager.DISCONNECTED && playState != HwPlayerManager.PAUSE) {
                        R.mipmap.ic_play_speed_portrait_playing
                    } else {
                        R.mipmap.ic_play_speed_portrait_paused
                    }
                )
            }

            1 -> {
                mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_portrait_reset)
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_portrait_slow)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_portrait_2)
            }

            2 -> {
                mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_portrait_reset)
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_portrait_slow)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_portrait_4)
            }
        }
    }

    /**
     * Scrolling and the listener switch together, so a scrollable timeline always reports drags
     * here and a locked one reports none.
     */
    private fun setNumberListener(canScroll: Boolean) {
        mBinding.timeScaleView.setCanScroll(canScroll)
        if (canScroll) {
            mBinding.timeScaleView.setNumberListener(this@FunctionRecordView.numberListener)
        } else {
            mBinding.timeScaleView.setNumberListener(null)
        }
    }

    private var lastSecond = 0

    /**
     * Runs on Main because it touches views. Both timelines are cleared first, so a null manager
     * or a null query result leaves them empty and locked. Only a non-null list refills both and
     * enables dragging.
     */
    suspend fun loadRecord(time: Long) = withContext(Dispatchers.Main) {
        mFullScreenFunctionView?.resetTimeScaleView()
        resetTimeScaleView()
        val hwPlayerManager = mHwPlayerManager ?: return@withContext
        val values = hwPlayerManager.queryRecordsList(time)
        if (values != null) {
            val str = JSON.toJson(values)
            Timber.i("loadRecord=>$str")
            setTimeScaleView(values)
            mFullScreenFunctionView?.setTimeScaleView(values)
        }
    }

    /**
     * Unlike resetTimeScaleView, this keeps selectSecond and leaves the full-screen view alone.
     */
    fun clearRecord() {
        mBinding.timeScaleView.setTimeList(null)
        setNumberListener(false)
    }

    /**
     * Clicks on the time area go to the caller's listener.
     */
    fun setCalendarClick(l: View.OnClickListener) {
        mBinding.linearlayoutTime.setOnClickListener(l)
    }

    private fun resetTimeScaleView() {
        //清空
        mBinding.timeScaleView.setTimeList(null)
        setNumberListener(false)
        selectSecond = 0
    }

    private fun setTimeScaleView(list: ArrayList<Array<String>>) {
        mBinding.timeScaleView.setTimeList(list)
        setNumberListener(true)
    }

    /**
     * Moves the day base to the chosen time's day, so the next loadRecord and all second
     * conversions use that day. The label shows the full chosen time.
     */
    fun setSelectTimeTxt(query_history_time: Long) {
        currentTimeDay = getBeginDay(query_history_time)
        mBinding.selectTime.text = HWUtils.format.format(query_history_time)
    }

}
