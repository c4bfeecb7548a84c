/*
 * Live-view player: it fetches the channel's P2P info and, only when the info reports no failures,
 * passes it as JSON to the native connect.
 */
package com.dratelor.jvplay.flow.player

import com.dratelor.jvplay.flow.JniUtil
import com.dratelor.jvplay.flow.job.UploadScreen
import com.lanrolor.holosens.op.net.CommonApi

import core.common.JSON

class OnlinePlayer(val deviceId: String, val channelNo: Int, val stream: Int) : Player() {
    private val mUploadScreen = UploadScreen(this)

    /**
     * The start and stop hooks are overridden with empty bodies, so nothing runs around start or
     * stop.
     */
    override suspend fun doAfterStart() {
    }

    override suspend fun doBeforeStop() {
    }

    override suspend fun doConnectInner(): Int? {
        var info = CommonApi.getPlayOnlineP2pInfo(deviceId, channelNo, stream)
        // If the lookup returns null or failNum is nonzero, the method returns null and makes no
        // native connection.
        if (null != info && info.failNum == 0) {
            var json = JSON.toJson(info)
            return JniUtil.connect(this, json, channelNo, stream)
        }
        return null
    }
}
