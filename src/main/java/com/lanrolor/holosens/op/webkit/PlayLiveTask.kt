/*
 * Starts live playback on the bridge's player for a device channel and stream type; nothing plays
 * if no player is set.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import timber.log.Timber

internal fun playLiveTask(
    activity: AppCompatActivity,
    deviceId: String,
    channel: String,
    streamType: Int,
    bridge: JavaScriptBridge,
) {
    try {
        // A non-numeric channel throws here and is only logged.
        val channelId = channel.toInt()
        Timber.e("time->HWPlayer playLive  tryCatchRun deviceId-> $deviceId,channel-> $channel,stream-> $streamType")
        bridge.mHwPlayer?.playOnline(deviceId, channelId, streamType)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
