/*
 * A video surface wrapper that turns a player manager's play and record states into overlay
 * changes: a background, spinner, message, replay button and a recording timer. The observers
 * registered in setUpWith only post message codes to a main-looper Handler, and that Handler makes
 * every overlay change, so updates run on the main thread in the order they were posted. Recording
 * starts two self-rescheduling chains, a one-second counter and a half-second dot blink, and both
 * keep going only while the record label is visible. setFullScreen switches the view's own layout
 * params between a 16:9 size and match-parent, and the remaining public calls forward to the
 * embedded FullScreenFunctionView.
 */
package com.lanrolor.holosens.op.player.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dratelor.jvplay.HwPlayerManager
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.databinding.WidgetLayoutSurfaceStateBinding
import timber.log.Timber

class SurfaceStateView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Passing this as the parent attaches the inflated views directly under this FrameLayout.
     */
    private val mBinding = WidgetLayoutSurfaceStateBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Seconds since the last startRecord message; it is reset to 0 there and each updateSecond
     * tick adds one.
     */
    private var recordSecond: Int = 0
    private var mHwPlayerManager: HwPlayerManager? = null

    /**
     * Every state and timer message lands here; returning true marks it as handled so the message
     * goes no further.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            connecting -> {
                mBinding.backgroundView.visibility = View.VISIBLE
                mBinding.progressBar.visibility = View.VISIBLE
                mBinding.message.text = context.getString(R.string.connecting)
                mBinding.message.visibility = View.VISIBLE
                mBinding.btnReplay.visibility = View.INVISIBLE
            }

            buffering -> {
                // A message sent without a bundle leaves this empty, which is how the empty-string
                // branch of setBufferingState shows up.
                mBinding.message.text = msg.data?.getString("message") ?: ""
                mBinding.backgroundView.visibility = View.VISIBLE
                mBinding.progressBar.visibility = View.VISIBLE
                mBinding.message.visibility = View.VISIBLE
                mBinding.btnReplay.visibility = View.GONE
                Timber.i("SurfaceStateView buffering  ${mBinding.backgroundView.visibility}")
            }
            connected -> {
                mBinding.backgroundView.visibility = View.GONE
                mBinding.progressBar.visibility = View.GONE
                mBinding.message.visibility = View.GONE
                mBinding.btnReplay.visibility = View.GONE
                Timber.i("SurfaceStateView connected ${mBinding.backgroundView.visibility}")
            }
            disconnected -> {
                mBinding.message.text = msg.data?.getString("message") ?: ""
                mBinding.backgroundView.visibility = View.VISIBLE
                mBinding.progressBar.visibility = View.GONE
                mBinding.message.visibility = View.VISIBLE
                mBinding.btnReplay.visibility = View.VISIBLE
            }

            // Shows 00:00:00 at once, then schedules the first counter tick for 1000 ms and the
            // first dot hide for 500 ms.
            startRecord -> {
                mBinding.recordForeground.isSelected = true
                mBinding.pointRecord.visibility = View.VISIBLE
                mBinding.msgRecord.visibility = View.VISIBLE
                recordSecond = 0
                mBinding.msgRecord.text = format(recordSecond)
                updateSecond()
                updateSecondPoint(updateSecondPointHide)
                mBinding.fullScreenView.setRecordStatus(true)
            }

            // The tick reschedules itself only while msgRecord is visible, so once stopRecord
            // hides the label, a tick already in the queue ends the chain.
            updateSecond -> {
                recordSecond++
                mBinding.msgRecord.text = format(recordSecond)
                if (mBinding.msgRecord.visibility == View.VISIBLE) {
                    updateSecond()
                }
            }

            // Hide and show messages alternate every 500 ms, so the dot blinks once per second,
            // and the cycle stops when the label is hidden.
            updateSecondPointHide -> {
                mBinding.pointRecord.visibility = View.INVISIBLE
                if (mBinding.msgRecord.visibility == View.VISIBLE) {
                    updateSecondPoint(updateSecondPointShow)
                }
            }
            updateSecondPointShow -> {
                mBinding.pointRecord.visibility = View.VISIBLE
                if (mBinding.msgRecord.visibility == View.VISIBLE) {
                    updateSecondPoint(updateSecondPointHide)
                }
            }
            stopRecord -> {
                // Pending ticks are removed first, so no queued updateSecond writes a new time
                // into the cleared label.
                resetRecordState()
                mBinding.recordForeground.isSelected = false
                mBinding.pointRecord.visibility = View.GONE
                mBinding.msgRecord.visibility = View.GONE
                mBinding.msgRecord.text = ""
                mBinding.fullScreenView.setRecordStatus(false)
            }
        }

        true
    }

    /**
     * Drops every queued counter and blink message. The connection state messages are left in the
     * queue.
     */
    private fun resetRecordState() {
        mHandler.removeMessages(updateSecond)
        mHandler.removeMessages(updateSecondPointShow)
        mHandler.removeMessages(updateSecondPointHide)
    }

    private fun updateSecond() {
        mHandler.sendEmptyMessageDelayed(updateSecond, 1000L)
    }

    private fun updateSecondPoint(next: Int) {
        mHandler.sendEmptyMessageDelayed(next, 500L)
    }


    val surfaceView: SurfaceView
        get() = mBinding.surfaceView

    val fullScreenView: FullScreenFunctionView
        get() = mBinding.fullScreenView

    /**
     * A non-empty message travels in a Bundle under "message", the key the handler reads. An empty
     * one is sent as a bare code.
     */
    private fun setBufferingState(message: String) {
        if (message.isNotEmpty()) {
            val msg = Message.obtain(mHandler)
            msg.what = buffering
            msg.data = Bundle()
            msg.data.putString("message", message)
            mHandler.sendMessage(msg)
        } else {
            mHandler.sendEmptyMessage(buffering)
        }
    }

    private fun setDisconnectedState(message: String) {
        if (message.isNotEmpty()) {
            val msg = Message.obtain(mHandler)
            msg.what = disconnected
            msg.data = Bundle()
            msg.data.putString("message", message)
            mHandler.sendMessage(msg)
        } else {
            mHandler.sendEmptyMessage(disconnected)
        }
    }

    fun setRecordUi(): SurfaceStateView {
        mBinding.fullScreenView.setRecordUi()
        return this
    }

    /**
     * Must be called before the overlay reacts to anything, because the handler only receives
     * messages from these observers.
     */
    fun setUpWith(activity: AppCompatActivity, hwPlayerManager: HwPlayerManager) {
        mHwPlayerManager = hwPlayerManager
        // play state: 1 connecting, 2 playing, 0 stopped, 3 buffering
        hwPlayerManager.playState.observe(activity, { state ->
            when (state) {
                HwPlayerManager.CONNECTING -> {
                    mHandler.sendEmptyMessage(connecting)
                }
                HwPlayerManager.CONNECTED -> {
                    mHandler.sendEmptyMessage(connected)
                }
                HwPlayerManager.DISCONNECTED -> {
                    val message = context.getString(R.string.play)
                    setDisconnectedState(message)
                }
                HwPlayerManager.BUFFERING -> {
                    val message = context.getString(R.string.buffering)
                    setBufferingState(message)
                }
            }
        })

        // record state: 4 started, 5 stopped
        hwPlayerManager.recordState.observe(activity, { state ->
            when (state) {
                HwPlayerManager.RECORD_START -> {
                    mHandler.sendEmptyMessage(startRecord)
                }
                HwPlayerManager.RECORD_STOP -> {
                    mHandler.sendEmptyMessage(stopRecord)
                }
            }
        })

        mBinding.fullScreenView.setUpWith(activity, hwPlayerManager)

        // Tapping the replay area asks the player manager to start again; the overlay updates only
        // when the resulting play state is observed.
        mBinding.replayLayout.setOnClickListener {
            hwPlayerManager.start()
        }

        mBinding.fullScreenView.setOnClickListener {
            mBinding.fullScreenView.toggleFunction()
        }

    }

    /**
     * The cast assumes the parent is a ConstraintLayout and throws ClassCastException under any
     * other parent.
     */
    fun setFullScreen(isFullScreen: Boolean) {
        if (isFullScreen) {
            val params = layoutParams as ConstraintLayout.LayoutParams
            // The ratio is cleared so that match-parent on both sides fills the parent instead of
            // being bound to 16:9.
            params.dimensionRatio = null
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams = params
            mBinding.fullScreenView.visibility = View.VISIBLE
        } else {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "16:9"
            // A size of 0 means match-constraints, so the height comes from the full width through
            // the 16:9 ratio.
            params.height = 0
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams = params
            mBinding.fullScreenView.visibility = View.GONE
        }
    }

    fun setCloudRecordEnable(cloud: Int) {
        mBinding.fullScreenView.setCloudRecordEnable(cloud)
    }

    fun setSelectTimeTxt(time: Long) {
        mBinding.fullScreenView.setSelectTimeTxt(time)
    }

    companion object {
        /**
         * These are private Handler what codes, one per overlay state or timer step, and each is
         * distinct so removeMessages can target it.
         */
        private const val connecting = 32
        private const val buffering = 33
        private const val connected = 34
        private const val disconnected = 35
        private const val startRecord = 36
        private const val stopRecord = 37
        private const val updateSecond = 38
        private const val updateSecondPointShow = 39
        private const val updateSecondPointHide = 40

        @SuppressLint("DefaultLocale")
        private fun format(time: Int): String {
            val hh = time / 3600
            val mm = time / 60
            val ss = time % 60
            return String.format("%02d", hh % 24) + ":" + String.format("%02d", mm % 60) + ":" + String.format("%02d", ss)
        }
    }
}
