/*
 * Plays a cloud recording. It asks for a record URL from getBeginDay to getEndDay of timeStamp,
 * with 0 as the last argument, and connects to it natively. Once the connection is made, it skips
 * to timeStamp.
 */
package com.dratelor.jvplay.flow.player

import com.dratelor.jvplay.flow.JniUtil
import com.lanrolor.holosens.op.getBeginDay
import com.lanrolor.holosens.op.getEndDay
import com.lanrolor.holosens.op.net.CommonApi

import kotlinx.coroutines.launch

class RemoteDJRecordPlayer(
    val deviceId: String,
    val channelNo: Int,
    val stream: Int, private val timeStamp: Long
) : Player() {

    override suspend fun doConnectInner(): Int? {
        val beginDay = getBeginDay(timeStamp)
        val endDay = getEndDay(timeStamp)
        val url = CommonApi.getCloudRecordUrl(deviceId, channelNo, beginDay, endDay, 0)
        // If there is no URL, nothing is connected and the method returns null.
        if (null != url) {
            return JniUtil.connect(this, url, channelNo, stream)
        }
        return null
    }

    /**
     * The URL range starts at getBeginDay of timeStamp, not at timeStamp itself. So after the
     * connection, a launched coroutine skips playId to that time.
     */
    override fun hpsConnected() {
        launch {
            JniUtil.skip(playId, timeStamp)
        }
    }
}
