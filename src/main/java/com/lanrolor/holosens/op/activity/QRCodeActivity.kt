/*
 * Three inputs end in finishWith. The camera fragment and a picked gallery image both report
 * through analyzeCallback, and typed text arrives through tvBtn. The camera fragment is added only
 * after a coroutine gets the camera permission, while permission results for the gallery go to
 * GalleryHelper. finishWith returns RESULT_OK and echoes the caller's callBack extra unchanged.
 */
package com.lanrolor.holosens.op.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.model.PhotoInfo
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.GalleryHelper
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.databinding.ActivityScanBinding
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import core.permission.Permission
import core.widget.setSelfActionBar
import kotlinx.coroutines.launch

/**
 * Scans a QR code with the camera, from a gallery image or as typed text; returns it as "data"
 * with the page's "callBack".
 */
class QRCodeActivity : AppCompatActivity() {
    private val mBinding by lazy { ActivityScanBinding.inflate(layoutInflater) }
    private val galleryHelper = GalleryHelper()

    /**
     * Shared by the live scanner and by analysis of gallery bitmaps. A null or empty result is
     * handled as a failure, which shows a toast and keeps the activity open.
     */
    private val analyzeCallback = object : CodeUtils.AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?) {
            if (result.isNullOrEmpty()) onAnalyzeFailed() else finishWith(result)
        }

        override fun onAnalyzeFailed() {
            AppApplication.toast("未识别到二维码")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        setSelfActionBar(mBinding.toolbar)
        lifecycleScope.launch {
            // request suspends until the user answers. On denial a toast is shown, no scanner is
            // added, and the gallery and text inputs still work.
            if (!Permission(this@QRCodeActivity).request(Manifest.permission.CAMERA)) {
                AppApplication.toast("摄像头权限拒绝!")
                return@launch
            }
            val captureFragment = CaptureFragment()
            CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera)
            captureFragment.analyzeCallback = analyzeCallback
            // commitAllowingStateLoss does not throw if the coroutine resumes after the activity's
            // state has been saved.
            supportFragmentManager.beginTransaction().replace(R.id.My_container, captureFragment).commitAllowingStateLoss()
        }
        mBinding.selectPic.setOnClickListener {
            galleryHelper.open(this, false, 0f, object : GalleryFinal.OnHanlderResultCallback {
                override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>?) {
                    // Only the first picked photo is analyzed. An empty list or a null path does
                    // nothing.
                    resultList?.firstOrNull()?.photoPath?.let { CodeUtils.analyzeBitmap(it, analyzeCallback) }
                }

                override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                    errorMsg?.let { AppApplication.toast(it) }
                }
            })
        }
        mBinding.tvBtn.setOnClickListener {
            // Input is trimmed, and blank text is ignored rather than returned.
            mBinding.etContent.text.toString().trim().takeIf { it.isNotEmpty() }?.let { finishWith(it) }
        }
    }

    private fun finishWith(data: String) {
        // callBack is whatever string the caller passed, possibly null, and is returned for the
        // caller to match with its own request.
        setResult(RESULT_OK, Intent().putExtra("data", data).putExtra("callBack", intent.getStringExtra("callBack")))
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // GalleryHelper returning true means the result belonged to its own permission request, so
        // it is not passed on.
        if (galleryHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) return
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
