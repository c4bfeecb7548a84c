/*
 * Plays a live video stream for one device channel named in the launch extras, and lets the user
 * switch to another channel. onCreate builds one HwPlayerManager over the play view's surface and
 * shares it with the function bar, play state view and function container. Playback is requested
 * once the activity has started, then the video list is reloaded so its observer can fill in the
 * device name and cloud-record flag. onStart and onStop start and stop the manager, and
 * orientation changes switch the status bar and the player's full-screen mode.
 */
package com.lanrolor.holosens.op.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HwPlayerManager
import com.dratelor.jvplay.HwSurfaceViewHelper
import com.lanrolor.holosens.op.toggleOrientation
import com.lanrolor.holosens.op.databinding.ActivityPlayOnlineBinding
import com.lanrolor.holosens.op.net.CommonApi
import com.lanrolor.holosens.op.widget.ChooseCameraFragmentFactory
import core.serve.CoreServe
import core.widget.setSelfActionBar
import core.widget.binding.LifecycleViewBindingProperty
import kotlinx.coroutines.launch

class PlayOnlineActivity : AppCompatActivity() {

    companion object {
        /**
         * The extra keys written here must match the ones read in onCreate.
         */
        fun startPlayOnline(activity: Activity, deviceId: String, channelNo: Int, streamType: Int) = activity.run {
            val intent = Intent(this, PlayOnlineActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            intent.putExtra("channelNo", channelNo)
            intent.putExtra("streamType", streamType)
            startActivity(intent)
        }
    }

    private val mBinding: ActivityPlayOnlineBinding by object :
        LifecycleViewBindingProperty<ActivityPlayOnlineBinding>() {
        override fun getBinding(): ActivityPlayOnlineBinding =
            ActivityPlayOnlineBinding.inflate(layoutInflater)
    }

    private var deviceId = ""
    private var channelNo = -1      // 通道号
    private var streamType = 1      // 码流

    lateinit var hwPlayerManager: HwPlayerManager
    private var isFullScreen = false

    private val chooseCameraFactory = ChooseCameraFragmentFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)

        setSelfActionBar(mBinding.toolBar)

        // A missing extra keeps the field's default, so an empty deviceId or a channelNo of -1
        // means the launch data was incomplete.
        deviceId = intent.getStringExtra("deviceId") ?: deviceId
        channelNo = intent.getIntExtra("channelNo", channelNo)
        streamType = intent.getIntExtra("streamType", streamType)
        if (deviceId.isEmpty() || channelNo == -1) {
            // finish() does not leave onCreate, so the lines below still run and hwPlayerManager
            // is assigned before onStart uses it.
            finish()
        }

        // lateinit: this must be assigned before onStart and onStop call into it.
        hwPlayerManager =
            HwPlayerManager(streamType, HwSurfaceViewHelper(mBinding.playStateView.surfaceView))

        mBinding.functionBar.setOnline().setUpWith(this, hwPlayerManager)
        mBinding.playStateView.setUpWith(this, hwPlayerManager)
        mBinding.functionContainer.setUpWith(this, hwPlayerManager)

        mBinding.chooseChannel.setOnClickListener {
            lifecycleScope.launch {
                // show suspends until the picker closes; a null result leaves the current playback
                // and labels unchanged.
                val channel = chooseCameraFactory.show(this@PlayOnlineActivity)
                if (channel != null) {
                    mBinding.deviceName.text = channel.equipment_address
                    mBinding.functionContainer.setCloudRecordEnable(channel.cloud)
                    mBinding.playStateView.setCloudRecordEnable(channel.cloud)
                    // Only playback switches to the picked channel; the deviceId and channelNo
                    // fields keep the launch values that the videoList observer matches against.
                    hwPlayerManager.playOnline(channel.key_defence, channel.channel_no)
                }
            }
        }

        CommonApi.videoList.observe(this) {
            for (item in it) {
                // The first entry matching both device and channel wins. If no entry matches, the
                // name and cloud flags stay as they were.
                if (item.key_defence == deviceId && item.channel_no == channelNo) {
                    mBinding.deviceName.text = item.equipment_address
                    mBinding.playStateView.setCloudRecordEnable(item.cloud)
                    mBinding.functionContainer.setCloudRecordEnable(item.cloud)
                    break
                }
            }
        }

        // The block waits until the activity is started. The video list is reloaded only after
        // playback has been requested.
        lifecycleScope.launchWhenStarted {
            hwPlayerManager.playOnline(deviceId, channelNo, streamType)
            CommonApi.loadVideo(true)
        }

        CoreServe.logoutEvent().observe(this) {
            when (it) {
                // A value of 1 closes the player; any other value is ignored.
                1 -> finish()
                else -> {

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

    override fun onDestroy() {
        super.onDestroy()
        chooseCameraFactory.dismiss()
    }

    override fun onBackPressed() {
        // In landscape, Back rotates the screen instead of leaving the activity.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val windowInsetsController = WindowCompat.getInsetsController(window, mBinding.root)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            windowInsetsController?.hide(WindowInsetsCompat.Type.statusBars())
            // The flag is kept so onResume can restore the same status-bar state.
            isFullScreen = true
        } else {
            windowInsetsController?.show(WindowInsetsCompat.Type.statusBars())
            isFullScreen = false
        }
        // Full-screen mode is applied to the play view after 400 ms, not during the configuration
        // callback.
        mBinding.playStateView.postDelayed({
            mBinding.playStateView.setFullScreen(isFullScreen)
        }, 400)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar Up button goes through the same landscape check as the Back key.
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The status-bar state is re-applied from isFullScreen each time the activity resumes.
        val windowInsetsController = WindowCompat.getInsetsController(window, mBinding.root)
        if (isFullScreen) {
            windowInsetsController?.hide(
                WindowInsetsCompat.Type.statusBars(),
            )
        } else {
            windowInsetsController?.show(
                WindowInsetsCompat.Type.statusBars(),
            )
        }
    }

}
