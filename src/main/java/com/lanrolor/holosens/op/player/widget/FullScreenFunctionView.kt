/*
 * A full-screen playback overlay that shows a left and a right control panel and connects their
 * buttons to an HwPlayerManager. Its observers keep the icons in step with the manager's stream,
 * sound, play and speed state. A main-looper Handler hides the panels ten seconds after the last
 * interaction. In recorded-playback mode, recordTime updates scroll a time scale to the seconds
 * since the day base, and dragging the scale turns a picked second back into a timestamp to seek
 * to. setRecordUi must run before setUpWith, because setUpWith checks isRecord only once to decide
 * whether to register the recorded-playback observers.
 */
package com.lanrolor.holosens.op.player.widget

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.HwPlayerManager
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.activity.PlayTabRecordActivity
import com.lanrolor.holosens.op.databinding.WidgetFullScreenFunctionViewBinding
import com.lanrolor.holosens.op.getBeginDay
import com.lanrolor.holosens.op.player.widget.timeline.TimeScaleView
import com.lanrolor.holosens.op.toast
import com.lanrolor.holosens.op.toggleOrientation
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 全屏播放功能view
 *
 */

class FullScreenFunctionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Stays null until setUpWith runs; all init-time handlers use safe calls, so clicks before
     * then reach no player.
     */
    private var mHwPlayerManager: HwPlayerManager? = null
    private lateinit var mBinding: WidgetFullScreenFunctionViewBinding

    /**
     * True while the panels are shown or sliding in; toggleFunction chooses its direction from it,
     * and tryHideFunction flips it back to false.
     */
    private var isFunction = false
    private var animationRight: Animation? = null
    private var animationLeft: Animation? = null
    /**
     * Set when toggleFunction starts and cleared only when the right panel's animation ends, so
     * toggles made mid-animation are ignored.
     */
    private val isAnimation = AtomicBoolean(false)
    /**
     * Read once in setUpWith to decide whether the play-state, speed and record-time observers are
     * registered.
     */
    private var isRecord = false// 是否是录像
    /**
     * Attached to the time scale only through setNumberListener(true), which setTimeScaleView
     * calls.
     */
    private var numberListener =
    object : TimeScaleView.NumberListener {
        override fun onChanged(v: TimeScaleView, select: Int) {
            // Skips changes not caused by a manual scroll, so scrollToTime calls from the
            // recordTime observer do not feed back here.
            if (!v.isManuScroll) return
            lastTouchTime = System.currentTimeMillis()
            // select counts seconds from the day base, so select 3600 adds 3,600,000 ms to
            // currentTimeDay.
            var seconds = TimeUnit.MILLISECONDS.convert(select.toLong(), TimeUnit.SECONDS)
            val time = currentTimeDay + seconds
            mBinding.selectTime.text = HWUtils.formatTime.format(time)
        }

        override fun onFinished(v: TimeScaleView, select: Int) {
            if (!v.isManuScroll) return
            lastTouchTime = System.currentTimeMillis()
            // Direction of the pick relative to the last auto-scrolled second: with lastSecond
            // 100, select 120 or 100 gives 1 and select 80 gives -1.
            aboveSecond = when {
                select >= lastSecond -> {// 下一时间
                    1
                }
                select < lastSecond -> {// 上一次时间大于这次选中时间
                    -1
                }
                else -> {
                    0
                }
            }
            // The recordTime observer compares playback against this second to decide when the
            // manual selection ends.
            selectSecond = select
            Timber.i("NumberListener-> onFinished second:$select,lastSecond:$lastSecond, aboveSecond:$aboveSecond")
            var seconds = TimeUnit.MILLISECONDS.convert(select.toLong(), TimeUnit.SECONDS)
            val time = currentTimeDay + seconds
            // Stores the picked time in the manager, updates the label, then seeks there.
            mHwPlayerManager?.setSelectPlayTime(time)
            mBinding.selectTime.text = HWUtils.formatTime.format(time)
            mHwPlayerManager?.skipTo(time)
        }
    }

    init {
        // Inflating with this view as parent attaches the layout's children directly to it.
        mBinding = WidgetFullScreenFunctionViewBinding.inflate(LayoutInflater.from(context), this)
        mBinding.btnSlow.setOnClickListener {
            resetHide()
            // Slows by one step, never below -2; if setSpeed does not return true (also when no
            // manager is set), the step is undone, e.g. 0 becomes -1 and then returns to 0.
            speed--
            if (speed <= -2) {
                speed = -2
            }
            if (mHwPlayerManager?.setSpeed(speed) != true) {
                speed++
            }
        }

        mBinding.btnFast.setOnClickListener {
            resetHide()
            // Speeds up by one step, never above 2, with the same undo when setSpeed does not
            // return true.
            speed++
            if (speed >= 2) {
                speed = 2
            }
            if (mHwPlayerManager?.setSpeed(speed) != true) {
                speed--
            }
        }

        mBinding.playPauseImg.setOnClickListener {
            resetHide()
            // 1倍
            if (speed == 0) {
                mHwPlayerManager?.togglePauseAndResume()
            } else {
                // 缓慢、快进都暂停
                speed = 0
                mHwPlayerManager?.setSpeed(0)
            }
        }
        // 设置时间轴长度
        mBinding.timeScaleView.setAllBlockNum(80)
        // 设置时间轴00:00位置
        mBinding.timeScaleView.setCenterSecond(0)
        mBinding.timeScaleView.setCanScroll(false)
    }



    /**
     * The timestamp that getBeginDay returns, in milliseconds; scale seconds are counted from it.
     */
    private var currentTimeDay = 0L

    /**
     * Switches the panel to the recorded-playback button set; call it before setUpWith so isRecord
     * is already true there.
     */
    fun setRecordUi() {
        mBinding.btnLocalRecord.visibility = View.GONE
        mBinding.btnRemoteRecord.visibility = View.GONE
        mBinding.btnSlow.visibility = View.VISIBLE
        mBinding.btnFast.visibility = View.VISIBLE
        mBinding.playPauseImg.visibility = View.VISIBLE
        isRecord = true
    }

    fun setUpWith(activity: AppCompatActivity, hwPlayerManager: HwPlayerManager) {
        mHwPlayerManager = hwPlayerManager
        // Stream state 1 shows the SD icon and 0 the HD icon; any other value leaves the icon
        // unchanged.
        hwPlayerManager.streamState.observe(activity, Observer {
            when (it) {
                1 -> {
                    mBinding.btnStream.setImageResource(R.mipmap.ic_stream_sd)
                }
                0 -> {
                    mBinding.btnStream.setImageResource(R.mipmap.ic_stream_hd)
                }
            }
        })
        // Audio is selected for the sound state and unselected for the mute state; other values
        // change nothing.
        hwPlayerManager.soundState.observe(activity, Observer {
            when (it) {
                HwPlayerManager.SOUND_STATE -> {
                    mBinding.btnAudio.isSelected = true
                }
                HwPlayerManager.MUTE_STATE -> {
                    mBinding.btnAudio.isSelected = false
                }
            }
        })
        mBinding.btnAudio.setOnClickListener {
            resetHide()
            // Audio toggles only when the manager reports speed 0; at any other speed the click
            // only restarts the hide timer.
            if (mHwPlayerManager?.playSpeed?.value == 0) {
                mHwPlayerManager?.toggleAudio()
            }
        }
        mBinding.btnStream.setOnClickListener {
            resetHide()
            mHwPlayerManager?.toggleStream()
        }
        mBinding.btnCapture.setOnClickListener {
            resetHide()
            // The capture runs in the activity's lifecycle scope, and the path it returns is shown
            // as a toast.
            activity.lifecycleScope.launch {
                val path = hwPlayerManager.capture(activity)
                AppApplication.toast(path)
            }
        }
        // Unlike the other buttons this does not restart the hide timer; setRecordStatus manages
        // the timer for recording.
        mBinding.btnRecord.setOnClickListener {
            activity.lifecycleScope.launch {
                hwPlayerManager.toggleRecord(activity)
            }
        }
        mBinding.btnLocalRecord.setOnClickListener {
            // 本地录像
            val deviceId = hwPlayerManager.getDeviceId() ?: return@setOnClickListener
            // A landscape lock is released before the record screen opens, so that screen is not
            // held in landscape.
            if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 取消横屏锁定
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            // 隐藏全屏view
            clearHide()
            tryHideFunction()
            // Maps cloud to a state: 1 gives 0, 2 or more gives 1, and 0 or negative gives -1.
            val cloudState = when {
                cloud == 1 -> {
                    0
                }
                cloud >= 2 -> {
                    1
                }
                else -> {
                    -1
                }
            }
            // Local playback passes PLAY_TYPE_LOCAL_RECORD as the play type, with cloudState as
            // the last argument.
            PlayTabRecordActivity.startOnlineRecord(
                activity,
                deviceId,
                hwPlayerManager.channelNo,
                hwPlayerManager.streamType,
                0,
                HwPlayerManager.PLAY_TYPE_LOCAL_RECORD,
                cloudState
            )
        }
        mBinding.btnRemoteRecord.setOnClickListener {
            // isActivated is set by setCloudRecordEnable when the cloud value is 0 or less; in
            // that case only a toast is shown.
            if (it.isActivated) {
                toast(R.string.un_register_service)
                return@setOnClickListener
            }
            val deviceId = hwPlayerManager.getDeviceId() ?: return@setOnClickListener
            if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 取消横屏锁定
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            // 进入云录像回看，查询视频列表
            // 隐藏全屏view
            clearHide()
            tryHideFunction()
            val cloudState = when {
                cloud == 1 -> {
                    0
                }
                cloud >= 2 -> {
                    1
                }
                else -> {
                    -1
                }
            }
            // Cloud playback passes cloudState both as the play type and as the last argument.
            PlayTabRecordActivity.startOnlineRecord(
                activity,
                deviceId,
                hwPlayerManager.channelNo,
                hwPlayerManager.streamType,
                0,
                cloudState,
                cloudState
            )
        }
        mBinding.btnBackPress.setOnClickListener {
            activity.toggleOrientation()
        }
        // Initial day base from the current time; recordTime updates later move it to the day of
        // each playback timestamp.
        currentTimeDay = getBeginDay(System.currentTimeMillis())
        // These observers exist only if setRecordUi ran earlier; nothing registers them later.
        if (isRecord) {
            hwPlayerManager.playState.observe(activity, Observer {
                when (it) {
                    HwPlayerManager.CONNECTING, HwPlayerManager.CONNECTED -> {
                        // At any non-normal speed the icon stays the reset image set by speedUi.
                        if (speed == 0) {
                            mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_land_playing)
                        }
                    }
                    // Disconnecting returns to normal speed and clears the picked second.
                    HwPlayerManager.DISCONNECTED -> {
                        speed = 0
                        speedUi(0)
                        selectSecond = 0
                    }
                    HwPlayerManager.PAUSE -> {
                        if (speed == 0) {
                            mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_land_paused)
                        }
                    }
                    HwPlayerManager.RESUME -> {
                        if (speed == 0) {
                            mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_land_playing)
                        }
                    }
                }
            })
            // The manager's reported speed overwrites the local value, so later slow and fast
            // steps start from the actual speed.
            mHwPlayerManager?.playSpeed?.observe(activity, Observer {
                speed = it
                speedUi(it)
            })
            mHwPlayerManager?.recordTime?.observe(activity, Observer {
                // While the user is dragging, playback updates are dropped entirely, lastSecond
                // included.
                if (mBinding.timeScaleView.isScrolling) return@Observer
                if (currentTimeDay == 0L) {
                    currentTimeDay = getBeginDay(it)
                }
                // The day base follows each timestamp's day, so playback that crosses into a new
                // day restarts from second 0.
                val beginDay = getBeginDay(it)
                if (currentTimeDay != beginDay) {
                    currentTimeDay = beginDay
                }
                // A timestamp 1 h 0 min 5 s past the day base gives second 3605.
                val second = TimeUnit.SECONDS.convert(it - currentTimeDay, TimeUnit.MILLISECONDS).toInt()
                // A manual pick is released when forward playback passes it, when slow playback
                // drops below it, or 5 s after the last touch.
                if (mBinding.timeScaleView.isManuScroll) {
                    // 选中了时间节点，按正常进度滚动或者快进到选中节点
                    when (aboveSecond) {
                        1 -> {
                            // 快进，当前时间超过选中节点，取消选中
                            if (second > selectSecond) {
                                mBinding.timeScaleView.isManuScroll = false
                            }
                        }
                        -1 -> {
                            // 缓慢播放，当前时间低于于选中节点，取消选中
                            if (second < selectSecond) {
                                mBinding.timeScaleView.isManuScroll = false
                            }
                        }
                    }

                    // 手指离开时间轴5秒后取消手动选中状态
                    if (System.currentTimeMillis() - lastTouchTime > 5000) {
                        mBinding.timeScaleView.isManuScroll = false
                    }
                }
                // The scale moves only when the whole second changes, so several updates within
                // one second trigger only one scroll.
                if (!mBinding.timeScaleView.isManuScroll) {
                    // 播放状态自动滚动，手指拖下未选中时间轴时同时滚动
                    if (lastSecond != second) {
                        lastSecond = second
                        mBinding.timeScaleView.scrollToTime(lastSecond)
                        mBinding.selectTime.text = HWUtils.formatTime.format(it)
                        mHwPlayerManager?.setSelectPlayTime(it)
                    }
                }
            })
        }
    }

    /**
     * Maps speeds -2 to 2 to button icons; any other value leaves the icons unchanged. At speed 0
     * the play/pause icon follows isPlay.
     */
    private fun speedUi(it: Int) {
        when (it) {
            -2 -> {
                mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_land_reset)
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_land_1_4)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_land_fast)
            }
            -1 -> {
                mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_land_reset)
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_land_1_2)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_land_fast)
            }
            0 -> {
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_land_slow)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_land_fast)
                if (mHwPlayerManager?.isPlay == true) {
                    mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_land_playing)
                } else {
                    mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_land_paused)
                }
            }
            1 -> {
                mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_land_reset)
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_land_slow)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_land_2)
            }
            2 -> {
                mBinding.playPauseImg.setImageResource(R.mipmap.ic_play_speed_land_reset)
                mBinding.btnSlow.setImageResource(R.mipmap.ic_play_speed_land_slow)
                mBinding.btnFast.setImageResource(R.mipmap.ic_play_speed_land_4)
            }
        }
    }


    /**
     * Message id used only for the delayed auto-hide.
     */
    private val HIDE_FUNCTION = 38
    /**
     * Runs on the main looper so the panels are hidden on the UI thread, and every message is
     * reported as handled.
     */
    private val mHandler = Handler(Looper.getMainLooper()) {
        if (it.what == HIDE_FUNCTION) {
            tryHideFunction()
        }
        true
    }

    /**
     * 显示或隐藏全屏播放功能面板
     */
    fun toggleFunction() {
        // Only one toggle can run at a time; any pending auto-hide is dropped first so it cannot
        // interrupt the animation.
        if (isAnimation.compareAndSet(false, true)) {
            clearHide()
            if (isFunction) {
                isFunction = false
                mBinding.btnAudio.visibility = View.INVISIBLE
                mBinding.btnStream.visibility = View.INVISIBLE
                if (isRecord) {
                    mBinding.selectTime.visibility = View.INVISIBLE
                    mBinding.timeScaleView.visibility = View.INVISIBLE
                }

                // Hide path: when each slide-out ends, its panel becomes GONE; the right panel's
                // end also releases isAnimation.
                animationRight = AnimationUtils.loadAnimation(context, R.anim.player_function_right_out)?.apply {
                    setFillAfter(true)
                }
                mBinding.layoutPlayRight.startAnimation(animationRight)
                animationRight?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        mBinding.layoutPlayRight.visibility = View.GONE
                        mBinding.layoutPlayRight.clearAnimation()
                        isAnimation.set(false)
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }

                })
                mBinding.layoutPlayRight.startAnimation(animationRight)
                animationLeft = AnimationUtils.loadAnimation(context, R.anim.player_function_left_out)?.apply {
                    setFillAfter(true)
                }
                mBinding.layoutPlayLeft.startAnimation(animationLeft)
                animationLeft?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        mBinding.layoutPlayLeft.visibility = View.GONE
                        mBinding.layoutPlayLeft.clearAnimation()
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }

                })
                mBinding.layoutPlayLeft.startAnimation(animationLeft)
            } else {
                // Show path: the panels are made visible before they slide in, and the end of the
                // right panel's slide-in releases isAnimation and starts the ten-second hide
                // timer.
                isFunction = true
                mBinding.btnAudio.visibility = View.VISIBLE
                mBinding.btnStream.visibility = View.VISIBLE
                mBinding.layoutPlayRight.visibility = View.VISIBLE
                if (isRecord) {
                    mBinding.selectTime.visibility = View.VISIBLE
                    mBinding.timeScaleView.visibility = View.VISIBLE
                }

                animationRight = AnimationUtils.loadAnimation(context, R.anim.player_function_right_in)?.apply {
                    setFillAfter(true)
                }
                animationRight?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        mBinding.layoutPlayRight.clearAnimation()
                        isAnimation.set(false)
                        resetHide()
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }

                })
                mBinding.layoutPlayRight.startAnimation(animationRight)
                mBinding.layoutPlayLeft.visibility = View.VISIBLE
                animationLeft = AnimationUtils.loadAnimation(context, R.anim.player_function_left_in)?.apply {
                    setFillAfter(true)
                }
                animationLeft?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        mBinding.layoutPlayLeft.clearAnimation()
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }

                })
                mBinding.layoutPlayLeft.startAnimation(animationLeft)
            }
        }
    }

    /**
     * Time of the last manual scale event, used for the 5 s release of a manual selection.
     */
    private var lastTouchTime = 0L
    private var lastSecond = 0 // 上一滚动到时间节点
    private var aboveSecond = 0 // 1: 下一时间 | 0: 相等 | -1: 上一时间
    private var selectSecond = 0 // 当前选中的时间节点

    /**
     * While recording, the panels stay until toggled; when recording stops, the ten-second hide
     * timer restarts.
     */
    fun setRecordStatus(isRecord: Boolean) {
        mBinding.btnRecord.isSelected = isRecord
        if (isRecord) {
            clearHide()
        } else {
            resetHide()
        }
    }

    private var speed = 0
    private var cloud = 0
    /**
     * Scrolling and the number listener are turned on or off together, so the scale cannot be
     * dragged without a seek following.
     */
    private fun setNumberListener(enable: Boolean) {
        mBinding.timeScaleView.setCanScroll(enable)
        if (enable) {
            mBinding.timeScaleView.setNumberListener(numberListener)
        } else {
            mBinding.timeScaleView.setNumberListener(null)
        }
    }

    /**
     * Clears the list, locks the scale and forgets the picked second.
     */
    fun resetTimeScaleView() {
        mBinding.timeScaleView.setTimeList(null)
        setNumberListener(false)
        selectSecond = 0
    }

    fun setTimeScaleView(list: ArrayList<Array<String>>) {
        mBinding.timeScaleView.setTimeList(list)
        setNumberListener(true)
    }

    /**
     * Each call removes any pending hide and posts a new one 10,000 ms later, so every interaction
     * restarts the countdown.
     */
    private fun resetHide() {
        synchronized(mHandler) {
            mHandler.removeMessages(HIDE_FUNCTION)
            mHandler.sendEmptyMessageDelayed(HIDE_FUNCTION, 1000 * 10)
        }
    }

    private fun clearHide() {
        synchronized(mHandler) {
            mHandler.removeMessages(HIDE_FUNCTION)
        }
    }

    /**
     * Hides the panels at once without animation, and does nothing if they are already hidden.
     */
    private fun tryHideFunction() {
        if (isFunction) {
            animationRight?.cancel()
            animationLeft?.cancel()

            isFunction = false
            mBinding.btnAudio.visibility = View.INVISIBLE
            mBinding.btnStream.visibility = View.INVISIBLE
            mBinding.layoutPlayRight.visibility = View.GONE
            mBinding.layoutPlayLeft.visibility = View.GONE
            if (isRecord) {
                mBinding.selectTime.visibility = View.INVISIBLE
                mBinding.timeScaleView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * A value of 0 or less marks the remote-record button activated, which its click handler
     * treats as no cloud service; the value is also mapped to cloudState when a record screen
     * opens.
     */
    fun setCloudRecordEnable(recordCloudEnable: Int) {
        cloud = recordCloudEnable
        mBinding.btnRemoteRecord.isActivated = recordCloudEnable <= 0
    }

    fun setSelectTimeTxt(lastReceivedTime: Long) {
        // Uses HWUtils.format, while the time-scale paths use HWUtils.formatTime.
        mBinding.selectTime.text = HWUtils.format.format(lastReceivedTime)
    }
}
