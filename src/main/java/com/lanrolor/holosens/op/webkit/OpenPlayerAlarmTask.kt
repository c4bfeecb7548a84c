/*
 * Handles an alarm route by reading deviceId and channelNo from its query. It then runs the
 * warning operation call and the cloud recording lookup as concurrent async jobs in the receiver
 * scope, and asks the bridge to play the record that is found. Playback happens only when both ids
 * are non-empty and the lookup returns a record; otherwise the function returns without doing
 * anything.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.getQueryParameter
import com.lanrolor.holosens.op.vo.CloudRecordType
import core.common.JSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import timber.log.Timber

internal suspend fun CoroutineScope.openPlayerAlarmBody(
    activity: AppCompatActivity,
    route: String,
    bridge: JavaScriptBridge,
) {
    try {
        try {
            val deviceId = route.getQueryParameter("deviceId")
            val channelNo = route.getQueryParameter("channelNo")
            // The warning operation call runs concurrently with the cloud lookup; its response is
            // never used. A failure of it is only logged, so it cancels neither the lookup nor the
            // playback.
            val jobOptQuery = async {
                try {
                    openPlayerOptQuery(route)
                } catch (e: Exception) {
                    Timber.e(e)
                    null
                }
            }
            val jobCloudQuery =
                if (!deviceId.isNullOrEmpty() && !channelNo.isNullOrEmpty())
                    async { openPlayerCloudQuery(route, deviceId, channelNo) }
                else null
            // Waits for the operation call first, so playback never starts before both requests
            // have finished.
            jobOptQuery.await()
            val cloudRecord: CloudRecordType = jobCloudQuery?.await() ?: return
            Timber.i("alarmMessage $deviceId $channelNo ${JSON.toJson(cloudRecord)}")
            // deviceId cannot be null here, because the lookup job is only created when it is
            // non-empty.
            bridge.playMediaRecord(
                deviceId!!,
                channelNo.toString(),
                cloudRecord.startTime,
                cloudRecord.endTime,
                cloudRecord.type
            )
        } catch (e: Exception) {
            // A lookup that throws rethrows at await and lands here, so playback is skipped.
            e.printStackTrace()
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
