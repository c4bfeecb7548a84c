/*
 * Same cloud-record flow as the DJ player, except the record URL is requested with 1 as the last
 * argument. It connects natively and then skips to timeStamp once connected.
 */
package com.dratelor.jvplay.flow.player

import com.dratelor.jvplay.flow.JniUtil
import com.lanrolor.holosens.op.getBeginDay
import com.lanrolor.holosens.op.getEndDay
import com.lanrolor.holosens.op.net.CommonApi

import kotlinx.coroutines.launch

class RemoteLXRecordPlayer(
    val deviceId: String,
    val channelNo: Int,
    val stream: Int, private val timeStamp: Long
) : Player() {

    override suspend fun doConnectInner(): Int? {
        val beginDay = getBeginDay(timeStamp)
        val endDay = getEndDay(timeStamp)
        val url = CommonApi.getCloudRecordUrl(deviceId, channelNo, beginDay, endDay, 1)
        // A null URL leaves the player unconnected and returns null.
        if (null != url) {
            return JniUtil.connect(this, url, channelNo, stream)
        }
        return null
    }

    /**
     * The skip runs in a launched coroutine, because this callback is not a suspend function and
     * JniUtil.skip is called from inside launch.
     */
    override fun hpsConnected() {
        launch {
            JniUtil.skip(playId, timeStamp)
        }
    }
}
