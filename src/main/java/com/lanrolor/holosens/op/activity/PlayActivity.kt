/*
 * Runs a video player screen with a web view. It builds an HwPlayerManager that draws into the
 * layout's surface view and hands it to a JavaScriptBridge, which also gets the web view
 * container. Clicks on the HD/SD and sound buttons only ask the player to toggle. The player's
 * stream and sound LiveData then set the activated flags of both the portrait and the fullscreen
 * copies of each button. Rotation swaps which button group is visible and resizes the surface
 * between a 16:9 box and the full screen. Activity results and permission results are offered to
 * the bridge first.
 */
package com.lanrolor.holosens.op.activity

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HwPlayerManager
import com.dratelor.jvplay.HwSurfaceViewHelper
import com.lanrolor.holosens.op.databinding.ActivityPlayBinding
import com.lanrolor.holosens.op.toggleOrientation
import com.lanrolor.holosens.op.webkit.JavaScriptBridge
import core.serve.CoreServe
import core.widget.binding.LifecycleViewBindingProperty
import core.widget.setSelfActionBar
import timber.log.Timber

class PlayActivity : AppCompatActivity() {

    private val mJavaScriptBridge = JavaScriptBridge.obtain()
    private var showTicks = false

    private lateinit var mPlayer: HwPlayerManager
    /**
     * The binding is inflated from layoutInflater when it is first read, which here is the
     * setContentView call in onCreate.
     */
    private val mBinding by object : LifecycleViewBindingProperty<ActivityPlayBinding>() {
        override fun getBinding(): ActivityPlayBinding =
            ActivityPlayBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        setSelfActionBar(mBinding.toolBar)

        // The player must exist before bind and setUpWith, because both receive it. onDestroy also
        // relies on onCreate having set this lateinit field.
        mPlayer = HwPlayerManager(
            1, HwSurfaceViewHelper(mBinding.surfaceViewLayout.surfaceView)
        )
        mJavaScriptBridge.bind(this, mBinding.webViewContainer, null, mPlayer)
        mBinding.surfaceViewLayout.setUpWith(this, mPlayer)

        // These are the starting states: HD off and sound on. The observers below overwrite them
        // once the player reports its real state.
        mBinding.btnHdSd.isActivated = false
        mBinding.btnSound.isActivated = true
        mBinding.btnHdSdFull.isActivated = false
        mBinding.btnSoundFull.isActivated = true
        mBinding.btnHdSd.setOnClickListener {
            mPlayer.toggleStream()
        }
        mBinding.btnHdSdFull.setOnClickListener {
            mPlayer.toggleStream()
        }
        mBinding.btnSound.setOnClickListener {
            // Audio toggles only while playSpeed holds 0. At any other speed the click does
            // nothing.
            if (mPlayer.playSpeed.value == 0) mPlayer.toggleAudio()
        }
        mBinding.btnSoundFull.setOnClickListener {
            if (mPlayer.playSpeed.value == 0) mPlayer.toggleAudio()
        }
        mBinding.btnScreen.setOnClickListener { toggleOrientation() }

        val intent = this.intent
        // Routing waits until the activity reaches STARTED and is suspended while it is stopped.
        // Without a "route" extra, nothing is routed.
        intent?.getStringExtra("route")?.let {
            lifecycleScope.launchWhenStarted {
                mJavaScriptBridge.route(it)
            }
        }
        showTicks = intent?.getBooleanExtra("showTicks", false) ?: false
        // A stream state of 0 activates both HD buttons. Any other value, such as 1, deactivates
        // them.
        mPlayer.streamState.observe(this) {
            when (it) {
                0 -> {
                    mBinding.btnHdSd.isActivated = true
                    mBinding.btnHdSdFull.isActivated = true
                }
                else -> {
                    mBinding.btnHdSd.isActivated = false
                    mBinding.btnHdSdFull.isActivated = false
                }
            }
        }
        // Values other than SOUND_STATE and MUTE_STATE leave the sound buttons unchanged.
        mPlayer.soundState.observe(this) {
            when (it) {
                HwPlayerManager.SOUND_STATE -> {
                    mBinding.btnSound.isActivated = true
                    mBinding.btnSoundFull.isActivated = true
                }
                HwPlayerManager.MUTE_STATE -> {
                    mBinding.btnSound.isActivated = false
                    mBinding.btnSoundFull.isActivated = false
                }
            }
        }
        // Only a logout event of 1 closes this screen. Other values are ignored.
        CoreServe.logoutEvent().observe(this) {
            when (it) {
                1 -> finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Timber.e("HWPlayer Activity onDestroy ")
        // The bridge is released before the player is stopped, and super runs last.
        mJavaScriptBridge.release()
        mPlayer.stop()
        super.onDestroy()
    }


    override fun onBackPressed() {
        // In landscape, back first returns to portrait instead of closing
        if (requestedOrientation == SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val controller =
            WindowCompat.getInsetsController(window, mBinding.root)
        // The decision is based on the new configuration's actual orientation, while onBackPressed
        // checks the requested orientation.
        if (newConfig.orientation == ORIENTATION_LANDSCAPE) {
            controller?.hide(WindowInsetsCompat.Type.statusBars())
            // The resize is posted 400 ms after the change. In landscape the 16:9 ratio is cleared
            // so the surface fills the parent, and the fullscreen controls replace the portrait
            // ones.
            mBinding.root.postDelayed({
                val lp = mBinding.surfaceViewLayout.layoutParams as ConstraintLayout.LayoutParams
                lp.dimensionRatio = null
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                mBinding.surfaceViewLayout.layoutParams = lp
                mBinding.groupFunctionFull.visibility = View.VISIBLE
                mBinding.groupFunction.visibility = View.GONE
            }, 400)
        } else {
            controller?.show(WindowInsetsCompat.Type.statusBars())
            mBinding.root.postDelayed({
                val lp = mBinding.surfaceViewLayout.layoutParams as ConstraintLayout.LayoutParams
                // Portrait restores the 16:9 ratio with a MATCH_CONSTRAINT height, so the height
                // comes from the width. The width set to MATCH_PARENT in landscape is kept.
                lp.dimensionRatio = "16:9"
                lp.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                mBinding.surfaceViewLayout.layoutParams = lp
                mBinding.groupFunctionFull.visibility = View.GONE
                mBinding.groupFunction.visibility = View.VISIBLE
            }, 400)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the bridge returns true it has consumed the result, and super is skipped. Otherwise
        // the activity's default handling runs.
        if (mJavaScriptBridge.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Resume and pause reach the bridge after super, unlike results, which reach the bridge
        // before super.
        mJavaScriptBridge.onResume()
    }

    override fun onPause() {
        super.onPause()
        mJavaScriptBridge.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // This follows the same rule as onActivityResult: a true result from the bridge means the
        // permission result is handled and super is not called.
        if (mJavaScriptBridge.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
