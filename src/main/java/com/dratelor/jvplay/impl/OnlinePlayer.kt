/*
 * Starts live playback of a channel. doTask fetches P2P play info for the requested stream type,
 * serializes it to JSON and passes that to the native player's connect call. After start an
 * UploadScreen job runs for this task, and it is stopped before playback stops.
 */
package com.dratelor.jvplay.impl

import com.dratelor.jvplay.AbsPlayerTask
import com.dratelor.jvplay.Jni
import com.lanrolor.holosens.op.net.CommonApi

import core.common.JSON

import timber.log.Timber

class OnlinePlayer(
    deviceId: String, channelNo: Int,
) : AbsPlayerTask(deviceId, channelNo) {

    override suspend fun doTask(isContinue: Boolean, streamType: Int): Int? {
        Timber.i("JniEvent TaskPlayOnline=> $streamType")
        val resp =
            CommonApi.getPlayOnlineP2pInfo(deviceId, channelNo, streamType)
        // A missing response or a nonzero failNum returns null, so nothing is connected.
        if (resp == null || resp.failNum != 0) {
            return null
        }
        val data = JSON.toJson(resp)
        return Jni.holosensPlayerConnect(
            data, channelNo, streamType
        )
    }

    private val mUploadScreen: UploadScreen = UploadScreen(this)
    override suspend fun doAfterStart() {
        mUploadScreen.startJob(deviceId, channelNo.toString())
    }

    override suspend fun doBeforeStop() {
        mUploadScreen.stopJob()
    }
}
