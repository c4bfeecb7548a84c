package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import timber.log.Timber

/**
 * 接收来自Javascript的涂鸦
 */
internal suspend fun doodleBody(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    uploadUrl: String,
    folder: String,
    callBack: String,
    id: Int,
    url: String
) {
    try {
        // Stored before the dialog is shown. If showing it throws, the request stays set and the
        // error is only logged.
        bridge.snapShotDoodleRequest = SnapShotDoodleRequest(uploadUrl, folder, callBack, id)
        bridge.showDoodleDialog(url)
    } catch (e: Exception) {
        Timber.e(e)
    }

}
