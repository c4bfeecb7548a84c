/*
 * Opens a GalleryFinal camera or single-image picker once the needed runtime permission is held.
 * open stores the activity, the mode, the crop factor and the callback in fields, then calls
 * openInner with request set. If the permission is missing, it is requested. The host activity
 * must pass its onRequestPermissionsResult to this helper. That calls openInner again without
 * requesting, so a permission that is still denied shows a toast instead of asking again. open
 * must run before onRequestPermissionsResult, since the lateinit fields are set only in open.
 */
package com.lanrolor.holosens.op

import android.Manifest.permission
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.finalteam.galleryfinal.FunctionConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback
import timber.log.Timber

class GalleryHelper {
    private lateinit var mActivity: AppCompatActivity
    private var mCamera = false
    /**
     * Zero or below turns off cropping. A positive value is passed on as the crop factor.
     */
    private var mFactor: Float = 0f
    private lateinit var mCallback: OnHanlderResultCallback
    companion object {
        const val REQUEST_CODE_CAMERA = 6000
        const val REQUEST_CODE_GALLERY = 6001
        const val REQUEST_CAMERA_ACCESS_PERMISSION = 6002
        const val REQUEST_WRITE_EXTERNAL_STORAGE_ACCESS_PERMISSION = 6003
    }

    /***
     * @param activity  activity
     * @param isCamera 是否拍照
     * @param factor 截图比例
     * @param callback
     */
    fun open(activity: AppCompatActivity, isCamera: Boolean, factor: Float, callback: OnHanlderResultCallback){
        mActivity = activity
        mCamera = isCamera
        mCallback = callback
        mFactor = factor
        openInner(true)
    }

    private fun openInner(request: Boolean){
        // The camera entry inside the picker stays off. Camera mode goes through openCamera
        // instead.
        val builder = FunctionConfig.Builder().setEnableCamera(false)
        if (mFactor <= 0f){  // 不裁剪
            builder.setEnableCrop(false).setEnableRotate(false).setEnablePreview(false).setEnableEdit(false).setForceCrop(false).setForceCropEdit(
                false
            )
        }else{
            // Cropping is forced at mFactor, while crop editing is not forced.
            builder.setEnableCrop(true).setEnableRotate(true).setEnablePreview(true).setEnableEdit(true).setForceCrop(true).setForceCropEdit(false).setCropFactor(mFactor)
        }
        val config = builder.build()
        if (mCamera) {
            if (ContextCompat.checkSelfPermission(mActivity, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // request is true only on the first pass from open. On the second pass a denial
                // ends in a toast.
                if (request) {
                    ActivityCompat.requestPermissions(mActivity, arrayOf(permission.CAMERA),
                        REQUEST_CAMERA_ACCESS_PERMISSION)
                } else {
                    AppApplication.toast("摄像头权限拒绝!")
                }
            } else {
                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, config, mCallback)
            }
        } else {
            if (ContextCompat.checkSelfPermission(mActivity, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (request) {
                    ActivityCompat.requestPermissions(mActivity, arrayOf(permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_WRITE_EXTERNAL_STORAGE_ACCESS_PERMISSION)
                } else {
                    AppApplication.toast("存储权限拒绝!")
                }
            } else {
                GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, config, mCallback)
            }
        }
    }

    /**
     * Returns true when the request code is one of this helper's, so the caller can stop handling
     * it.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        Timber.i("$requestCode ${REQUEST_WRITE_EXTERNAL_STORAGE_ACCESS_PERMISSION}  ${REQUEST_CAMERA_ACCESS_PERMISSION}")
        // grantResults is not read: openInner checks the permission state again directly.
        if (requestCode == REQUEST_CAMERA_ACCESS_PERMISSION || requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_ACCESS_PERMISSION){
            openInner(false)
            return true
        }
        return false
    }
}
