/*
 * Parses the channel as a bind id and starts the record playback activity that matches the play
 * type, passing the device, stream and time range. Any exception is only logged.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import com.dratelor.jvplay.HwPlayerManager
import com.lanrolor.holosens.op.activity.PlayRecordActivity

import timber.log.Timber

internal suspend fun playMediaRecordBody(activity: AppCompatActivity, channel: String, type: Int, deviceId: String, stream: Int, begin: Long, end: Long) {
    try {
        // A non-numeric channel throws NumberFormatException here, so no screen opens.
        val bindId = channel.toInt()
        when (type) {
            HwPlayerManager.PLAY_TYPE_DJ_CLOUD_RECORD -> PlayRecordActivity.startPlayDjRecord(activity, deviceId, bindId, stream, begin, end, false)
            HwPlayerManager.PLAY_TYPE_LX_CLOUD_RECORD -> PlayRecordActivity.startPlayLxRecord(activity, deviceId, bindId, stream, begin, end, false)
            // Local records take only the begin time. A type matching no branch does nothing.
            HwPlayerManager.PLAY_TYPE_LOCAL_RECORD -> PlayRecordActivity.startPlayLocalRecord(activity, deviceId, bindId, stream, begin, false)
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
