/*
 * Takes a snapshot from the bridge's player, then opens the doodle dialog on the saved image,
 * keeping the upload URL, folder, callback and id on the bridge for later use.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.toast
import timber.log.Timber

internal suspend fun AppCompatActivity.snapShotAndDoodle(
    bridge: JavaScriptBridge,
    uploadUrl: String,
    folder: String,
    callBack: String,
    id: Int
) {
    try {
        val savePic = bridge.mHwPlayer?.snapShot(applicationContext)
        // With no player the safe call gives null, so both a missing player and a failed capture
        // show the failure toast and stop.
        if (savePic == null || !savePic.exists()) {
            toast(R.string.capture_fail)
            return
        }
        // Stored on the bridge before the dialog is shown, replacing any earlier pending request.
        bridge.snapShotDoodleRequest = SnapShotDoodleRequest(uploadUrl, folder, callBack, id)
        bridge.showDoodleDialog(savePic.absolutePath)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
