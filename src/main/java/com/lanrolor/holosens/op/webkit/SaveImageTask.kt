/*
 * Asks for write-storage permission, saves the image for value into the public DCIM directory
 * through decodeFileByQrFrom, toasts the outcome, then asks the media scanner to index the file.
 * The three guarded stages run in order, and an exception in either of the first two is logged and
 * ends the run, so the scan is reached only for a file that exists.
 */
package com.lanrolor.holosens.op.webkit

import android.Manifest
import android.media.MediaScannerConnection
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.AppApplication
import core.permission.Permission
import java.io.File
import timber.log.Timber

/**
 * 申请存储权限后，把图片保存到 DCIM 目录，并通知媒体库扫描该文件。
 */
class SaveImageTask(
    private val activity: AppCompatActivity,
    private val value: String,
)  {
    suspend fun run() {
        var saveToFile: File?
        try {
            if (!Permission(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppApplication.toast("权限拒绝，保存失败!")
                return
            }
            // A null DCIM directory leaves saveToFile null, which the next stage reports as a
            // failed save.
            saveToFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)?.let {
                decodeFileByQrFrom(it, value)
            }
        } catch (e: Exception) {
            Timber.e(e)
            return
        }
        try {
            if (saveToFile == null || !saveToFile.exists()) {
                AppApplication.toast("保存失败，请重试!")
                return
            } else {
                AppApplication.toast("保存成功!")
            }
        } catch (e: Exception) {
            Timber.e(e)
            return
        }
        try {
            MediaScannerConnection.scanFile(activity, arrayOf(saveToFile.absolutePath), null, null)
        } catch (e: Exception) {
        }
    }
}
