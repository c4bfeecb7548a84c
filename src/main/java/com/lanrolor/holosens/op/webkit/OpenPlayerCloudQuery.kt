/*
 * Finds a cloud recording for the alarm time in the route's "time" parameter. Returns null if that
 * parameter is absent, parses to null, or the response has no data.
 */
package com.lanrolor.holosens.op.webkit

import com.dratelor.jvplay.HWUtils
import com.lanrolor.holosens.op.getQueryParameter
import com.lanrolor.holosens.op.net.CommonApi
import com.lanrolor.holosens.op.vo.CloudRecordType
import core.serve.CoreServe

internal suspend fun openPlayerCloudQuery(
    route: String,
    deviceId: String,
    channelNo: String,
): CloudRecordType? {
    val time = route.getQueryParameter("time") ?: return null
    val startTime = HWUtils.format.parse(time)?.time ?: return null
    // Recording window: 15 s before to 30 s after the given time
    val res = CommonApi.API_SERVICE.judgeCloudPlay(
        CoreServe.appToken,
        deviceId,
        channelNo.toInt(),
        startTime.minus(15 * 1000),
        startTime.plus(30 * 1000)
    )
    val cloudRecord: CloudRecordType? = res?.data
    // The record gets the requested window rather than the server's: a parsed 100000 ms yields
    // 85000 to 130000.
    cloudRecord?.startTime = startTime.minus(15 * 1000)
    cloudRecord?.endTime = startTime.plus(30 * 1000)
    return cloudRecord
}
