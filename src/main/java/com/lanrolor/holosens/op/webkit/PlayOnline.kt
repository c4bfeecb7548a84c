/*
 * Parses the channel as a bind id and starts live playback for the device and stream, logging any
 * exception instead of propagating it.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import com.lanrolor.holosens.op.activity.PlayOnlineActivity

import timber.log.Timber

internal suspend fun playOnlineBody(activity: AppCompatActivity, channel: String, deviceId: String, stream: Int) = try {
    val bindId = channel.toInt()
    PlayOnlineActivity.startPlayOnline(activity, deviceId, bindId, stream)
} catch (e: Exception) {Timber.e(e)}
