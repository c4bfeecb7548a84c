/*
 * Keeps a one-time native player setup and a per-day cache of recording time ranges.
 * checkRecordExists builds a whole-day query window in +08:00 and gets p2p info through the
 * caller's callback. It then runs a QueryRecordEvent and folds the returned segments into the
 * earliest begin and latest end, in epoch millis. Only days where both bounds were found are
 * cached, so empty or failed days are queried again on the next call.
 */
package com.dratelor.jvplay

import com.dratelor.jvplay.event.QueryRecordEvent
import com.dratelor.jvplay.vo.QueryRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min

class HWUtils {

    companion object {
        /**
         * Becomes true only when the native init returns 0, so a failed init is retried on the
         * next call.
         */
        private var isInit = false

        val formatT8 =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Locale.CHINA)
        val format =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

        val formatDay =
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

        val formatTime =
            SimpleDateFormat("HH:mm:ss", Locale.CHINA)

        private val mHWEvent: JniEvent by lazy {
            JniEvent()
        }

        @Synchronized
        fun init(): Boolean {
            if (!isInit) {
                // The guard keeps the native init from running again once it has succeeded.
                isInit = Jni.holosensPlayerInit(mHWEvent) == 0
            }
            Timber.e("HWUtils->$isInit")
            return isInit
        }

        // Keyed by deviceId_channel_stream_day
        private val cacheQuery = ConcurrentHashMap<String, QueryRecord>()

        /**
         * After clearing, every day is queried again through QueryRecordEvent.
         */
        fun clearCache() {
            cacheQuery.clear()
        }

        /**
         *
         * @param getP2pInfo String? 获取p2p信息
         * @return QueryRecord?
         */
        suspend fun checkRecordExists(
            deviceId: String,
            channel_index: Int,
            stream_index: Int,
            beginTimeInMillis: Long,
            getP2pInfo: suspend (deviceId: String, channel_index: Int, stream_index: Int) -> String?
        ): QueryRecord? {
            return withContext(Dispatchers.IO) {
                val date = formatDay.format(beginTimeInMillis)
                // For device "A", channel 1 and stream 0, the key is "A_1_0_" followed by the
                // yyyy-MM-dd day of beginTimeInMillis.
                val key = "${deviceId}_${channel_index}_${stream_index}_$date"
                if (cacheQuery.containsKey(key)) {
                    return@withContext cacheQuery[key]
                }
                val qr = QueryRecord(
                    "${date}T00:00:00.000+08:00",
                    "${date}T23:59:59.000+08:00"
                )
                // Without p2p info nothing is queried, and the current cache entry is returned,
                // which may be null.
                val p2pinfo = getP2pInfo(deviceId, channel_index, stream_index)
                    ?: return@withContext cacheQuery[key]
                val queryRecordEvent = QueryRecordEvent(
                    p2pinfo,
                    channel_index,
                    stream_index,
                    qr.beginTime,
                    qr.endTime
                )
                // -1 means not set yet, so the first segment sets both bounds; segments
                // 10:00–11:00 then 08:00–09:00 give min 08:00 and max 11:00.
                queryRecordEvent.query()?.forEach {
                    qr.min = if (qr.min == -1L) {
                        format.parse(it.begin_time)?.time ?: -1
                    } else {
                        min(qr.min, format.parse(it.begin_time)?.time ?: -1)
                    }
                    qr.max = if (qr.max == -1L) {
                        format.parse(it.end_time)?.time ?: -1
                    } else {
                        max(qr.max, format.parse(it.end_time)?.time ?: -1)
                    }
                }
                Timber.e("checkRecordExists ${format.format(qr.min)} ${format.format(qr.max)}")
                // A day with no segments leaves a bound at -1, is not cached, and returns null.
                if (qr.min != -1L && qr.max != -1L) {
                    cacheQuery[key] = qr
                }
                return@withContext cacheQuery[key]
            }
        }
    }


}
