/*
 * Builds an image file from the page's value inside the app's external "share" folder with
 * decodeFileByQrFrom and, if that file exists, hands it with the title to
 * AppApplication.showShareImage; any failure is only logged.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.AppApplication
import timber.log.Timber

internal suspend fun sharePicBody(activity: AppCompatActivity, value: String, title: String) = with(activity) {
    try {
        val path = getExternalFilesDir("share")
        // getExternalFilesDir returns null when shared storage is unavailable, and then nothing is
        // shared or reported.
        if (path != null) {
            val file = decodeFileByQrFrom(path, value)
            Timber.i("sharePic-> mobShare ${file?.absolutePath}")
            file?.takeIf {
                it.exists()
            }?.let {
                AppApplication.showShareImage(title, it)
            }
        }
    } catch (e: Exception) {
        Timber.e(e)
    }

}
