/*
 * A horizontal toolbar view that inflates its own buttons and binds them to an HwPlayerManager.
 * After construction, setUpWith must be called: it observes the manager's stream, record and sound
 * state so button icons and selection follow it, and routes clicks to manager calls. Capture and
 * record run as coroutines in the activity's lifecycleScope. setOnline hides the record and
 * capture buttons and their separators.
 */
package com.lanrolor.holosens.op.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HwPlayerManager
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.toast
import com.lanrolor.holosens.op.toggleOrientation
import com.lanrolor.holosens.op.databinding.WidgetLayoutFunctionBarBinding
import kotlinx.coroutines.launch

class FunctionBar : LinearLayoutCompat {

    val mBinding: WidgetLayoutFunctionBarBinding

    /**
     * Set by setUpWith; the audio and stream click handlers read the manager through this field.
     */
    private var mHwPlayerManager: HwPlayerManager? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Passing this as parent puts the inflated buttons inside the bar, which then lays them
        // out in a centred row.
        mBinding = WidgetLayoutFunctionBarBinding.inflate(LayoutInflater.from(context), this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Returns the bar itself so a call to setUpWith can be chained after it.
     */
    fun setOnline(): FunctionBar {
        mBinding.btnRecordLine.visibility = View.GONE
        mBinding.btnRecord.visibility = View.GONE
        mBinding.btnCaptureLine.visibility = View.GONE
        mBinding.btnCapture.visibility = View.GONE
        return this
    }

    fun setUpWith(activity: AppCompatActivity, hwPlayerManager: HwPlayerManager) {
        this.mHwPlayerManager = hwPlayerManager
        hwPlayerManager.run {
            // Observe stream
            streamState.observe(activity) {
                // Stream state 1 shows the SD icon and 0 the HD icon; any other value keeps the
                // current icon.
                when (it) {
                    1 ->
                        mBinding.btnStream.setImageResource(R.mipmap.ic_stream_sd)

                    0 ->
                        mBinding.btnStream.setImageResource(R.mipmap.ic_stream_hd)

                    else -> {}
                }
            }
            // Observe record
            recordState.observe(activity) {
                when (it) {
                    // Selection marks a running recording; unknown states leave the button as it
                    // is.
                    HwPlayerManager.RECORD_START -> mBinding.btnRecord.isSelected = true
                    HwPlayerManager.RECORD_STOP -> mBinding.btnRecord.isSelected = false
                    else -> {}
                }
            }
            // Observe audio
            soundState.observe(activity) {
                when (it) {
                    HwPlayerManager.SOUND_STATE -> mBinding.btnAudio.isSelected = true
                    HwPlayerManager.MUTE_STATE -> mBinding.btnAudio.isSelected = false
                    else -> {}
                }
            }
        }

        // If playSpeed holds no value the check fails, so the click does nothing.
        mBinding.btnAudio.setOnClickListener {
            // Audio can only be toggled while the play speed is 0
            if (mHwPlayerManager?.playSpeed?.value == 0) mHwPlayerManager?.toggleAudio()
        }

        mBinding.btnStream.setOnClickListener {
            mHwPlayerManager?.toggleStream()
        }

        mBinding.btnCapture.setOnClickListener {
            // The coroutine is tied to the activity's lifecycle; the text returned by capture is
            // shown as a toast.
            activity.lifecycleScope.launch {
                toast(hwPlayerManager.capture(activity))
            }
        }


        mBinding.btnRecord.setOnClickListener {
            activity.lifecycleScope.launch {
                hwPlayerManager.toggleRecord(activity)
            }
        }

        mBinding.btnFullscreen.setOnClickListener {
            // Switches the activity's screen orientation.
            activity.toggleOrientation()
        }
    }
}
