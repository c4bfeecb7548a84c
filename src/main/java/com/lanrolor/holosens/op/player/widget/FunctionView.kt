/*
 * Shows a four-column grid of player controls for capture, recording, local playback and cloud
 * playback, all wired to one HwPlayerManager. setUpWith builds the fixed four-item adapter and
 * subscribes to the manager's record state. setRecordStatus and setCloudRecordEnable then edit
 * items 1 and 3 in place and ask the adapter to rebind them. VHFunction maps each item's status to
 * the icon's selected state and its enable value to the activated state. setUpWith must run before
 * setCloudRecordEnable for the cloud icon to change, because the adapter does not exist until
 * then.
 */
package com.lanrolor.holosens.op.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratelor.jvplay.HwPlayerManager
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.activity.PlayTabRecordActivity
import com.lanrolor.holosens.op.databinding.LayoutItemFunctionBinding
import com.lanrolor.holosens.op.toast
import kotlinx.coroutines.launch

class FunctionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Last value passed to setCloudRecordEnable, read on each playback tap to derive the cloud
     * type: 1 gives 0, 2 or more gives 1, and 0 or below gives -1.
     */
    private var cloud = 0

    private var mFunctionAdapter: FunctionAdapter? = null

    fun setUpWith(activity: AppCompatActivity, hwPlayerManager: HwPlayerManager) {
        // Observed with the activity as lifecycle owner, so updates stop once it is destroyed; any
        // other state value leaves the record icon unchanged.
        hwPlayerManager.recordState.observe(activity) {
            // 4: recording started, 5: recording finished
            when (it) {
                HwPlayerManager.RECORD_START -> setRecordStatus(true)
                HwPlayerManager.RECORD_STOP -> setRecordStatus(false)
            }
        }
        mFunctionAdapter = FunctionAdapter(
            arrayOf(
                FunctionItem(R.drawable.selector_play_portrait_snap, 1) {
                    // Launched in the activity's lifecycle scope, so the work is cancelled if the
                    // activity is destroyed; the capture result is shown as a toast.
                    activity.lifecycleScope.launch {
                        toast(hwPlayerManager.capture(activity))
                    }
                },
                FunctionItem(R.drawable.selector_play_portrait_record, 1) {
                    activity.lifecycleScope.launch {
                        hwPlayerManager.toggleRecord(activity)
                    }
                },
                FunctionItem(R.drawable.selector_play_portrait_playback_local, 1) {
                    val deviceId = hwPlayerManager.deviceId
                    // Without a device id the tap does nothing; this item's enable value is never
                    // checked.
                    if (deviceId != null) {
                        // For example, cloud = 3 gives 1 and cloud = 0 gives -1.
                        val cloudType = when (cloud) {
                            1 -> 0
                            else -> if (cloud >= 2) 1 else -1
                        }
                        PlayTabRecordActivity.startOnlineRecord(
                            activity,
                            deviceId,
                            hwPlayerManager.channelNo,
                            hwPlayerManager.streamType,
                            0L,
                            HwPlayerManager.PLAY_TYPE_LOCAL_RECORD,
                            cloudType
                        )
                    }
                },
                FunctionItem(R.drawable.selector_play_portrait_playback_cloud, 0) {
                    // Activated means enable is 0 or less, which holds from creation until
                    // setCloudRecordEnable passes a positive value.
                    if (it.isActivated) {
                        toast(R.string.un_register_service)
                    } else {
                        val deviceId = hwPlayerManager.deviceId
                        if (deviceId != null) {
                            val cloudType = when (cloud) {
                                1 -> 0
                                else -> if (cloud >= 2) 1 else -1
                            }
                            // Unlike the local item, cloudType is passed both as the play type and
                            // as the cloud type.
                            PlayTabRecordActivity.startOnlineRecord(
                                activity,
                                deviceId,
                                hwPlayerManager.channelNo,
                                hwPlayerManager.streamType,
                                0L,
                                cloudType,
                                cloudType
                            )
                        }
                    }
                }
            )
        )
        // The overridden setAdapter ignores its argument, so the adapter is installed through
        // super.
        super.setAdapter(mFunctionAdapter)
    }

    private fun setRecordStatus(isRecording: Boolean) {
        var item: FunctionItem? = null
        try {
            // Index 1 is the record item; an out-of-range index throws, is caught and leaves item
            // null, so only the rebind below runs.
            item = mFunctionAdapter?.list?.get(1)
        } catch (e: Exception) {
        }
        if (item != null) {
            item.status = isRecording
        }
        // Rebinding makes VHFunction copy the new status into the icon's selected state.
        mFunctionAdapter?.notifyItemChanged(1)
    }

    fun setCloudRecordEnable(cloud: Int) {
        this.cloud = cloud
        var item: FunctionItem? = null
        try {
            // Index 3 is the cloud playback item; before setUpWith the adapter is null, so only
            // the cloud field is kept.
            item = mFunctionAdapter?.list?.get(3)
        } catch (e: Exception) {
        }
        if (item != null) {
            item.enable = cloud
        }
        mFunctionAdapter?.notifyItemChanged(3)
    }

    // Layout manager and adapter are fixed internally; external setters are ignored
    override fun setLayoutManager(layout: LayoutManager?) {
    }

    override fun setAdapter(adapter: Adapter<*>?) {
    }

    init {
        // Four columns fit the four items on one row; set through super because the override drops
        // external layout managers.
        super.setLayoutManager(GridLayoutManager(context, 4))
    }

    class FunctionItem(val icon: Int, var enable: Int, val listener: OnClickListener) {
        var status: Boolean = false
    }

    class FunctionAdapter(var list: Array<FunctionItem>) : Adapter<VHFunction>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHFunction {
            val binding = LayoutItemFunctionBinding.inflate(LayoutInflater.from(parent.context))
            return VHFunction(binding)
        }

        override fun onBindViewHolder(holder: VHFunction, position: Int) {
            holder.apply(list[position])
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    class VHFunction(private val binding: LayoutItemFunctionBinding) :
        ViewHolder(binding.root) {

        var data: FunctionItem? = null
            private set

        fun apply(it: FunctionItem) {
            binding.root.setOnClickListener(it.listener)
            binding.image.setImageResource(it.icon)
            binding.image.isSelected = it.status
            // An enable value of 0 or less marks the icon activated, which the cloud item's click
            // handler reads as not registered for the service.
            binding.image.isActivated = it.enable <= 0
            data = it
        }
    }
}
