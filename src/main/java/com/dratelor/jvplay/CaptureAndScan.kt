/*
 * Captures a player snapshot to a file once write-storage permission is granted, then asks the
 * media scanner to index it. A denial shows a toast and yields null.
 */
package com.dratelor.jvplay

import android.Manifest
import android.media.MediaScannerConnection
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.AppApplication
import core.permission.Permission
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AbsPlayerTask.captureAndScan(activity: AppCompatActivity): File? =
    if (!Permission(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        AppApplication.toast("权限拒绝!")
        null
    } else withContext(Dispatchers.IO) {
        captureToFile()
    }?.run {
        // captureToFile returns the path even when no snapshot was written.
        if (exists()) {
            MediaScannerConnection.scanFile(activity, arrayOf(absolutePath), null, null)
            this
        } else {
            null
        }
    }
