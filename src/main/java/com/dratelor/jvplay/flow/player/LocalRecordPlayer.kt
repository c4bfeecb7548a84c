/*
 * Opens a channel's local recording at timeStamp: it fetches the P2P info, turns it into JSON and
 * passes it to the native local-record connect.
 */
package com.dratelor.jvplay.flow.player

import com.dratelor.jvplay.flow.JniUtil
import com.lanrolor.holosens.op.net.CommonApi

import core.common.JSON

class LocalRecordPlayer(
    val deviceId: String,
    val channelNo: Int,
    val stream: Int, private val timeStamp: Long
) : Player() {

    override suspend fun doConnectInner(): Int? {
        var info = CommonApi.getPlayOnlineP2pInfo(deviceId, channelNo, stream)
        // If the info is null or failNum is nonzero, the native call is skipped and the method
        // returns null.
        if (null != info && info.failNum == 0) {
            var json = JSON.toJson(info)
            return JniUtil.connectLocalRecord(this, json, channelNo, stream, timeStamp)
        }
        return null
    }

}
