/*
 * Wraps the native query for recording dates in a suspending call. query() stores its
 * continuation, adds this object to JniEvent.recordDateEvents and keeps the request id returned by
 * Jni. onEvent expects a callback id with JSON text, and only on a matching id parses the dates
 * and resumes the waiting caller.
 */
package com.dratelor.jvplay.event

import com.google.gson.reflect.TypeToken
import com.dratelor.jvplay.Jni
import com.dratelor.jvplay.JniEvent
import com.dratelor.jvplay.vo.HWRecordDate
import com.dratelor.jvplay.vo.HWRecordDateRes
import com.dratelor.jvplay.vo.HWResponse
import core.common.getJSON
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.resume

class QueryRecordDateEvent(
    private val p2p_info: String,
    private val channel_index: Int,
    private val stream_index: Int,
    private val beginTime: String,
    private val endTime: String
) {
    //请求id，用于匹配回调数据
    private var requestId: Int = Int.MIN_VALUE

    /**
     * Set by query(); onEvent resumes it at most once, while it is still active.
     */
    private var mCancellableContinuation: CancellableContinuation<List<HWRecordDate>?>? = null

    suspend fun onEvent(playerId: Int, data: String?): Boolean = withContext(Dispatchers.Default) {
        // Comparing ids lets many pending queries share one callback path; before query() assigns
        // an id, requestId is Int.MIN_VALUE.
        val match = requestId == playerId
        Timber.i("queryRecordDates $match  requestId=$requestId data=$data")
        if (match) {
            try {
                // Null data yields a null json, which leads to an empty list rather than null.
                val json = if (data == null) null else getJSON().fromJson<HWResponse<HWRecordDateRes>>(
                    data, object : TypeToken<HWResponse<HWRecordDateRes>>() {}.type
                )
                // The active check skips resuming a continuation that was already resumed or
                // cancelled.
                if (mCancellableContinuation?.isActive == true) {
                    val dates = mutableListOf<HWRecordDate>()
                    json?.result?.dates?.forEach {
                        try {
                            // Each entry is split on '-' and its first three parts are parsed as
                            // ints, so "12-3-4" gives 12, 3, 4. An entry that fails parsing is
                            // skipped, and the rest are still kept.
                            val spr = it.split("-")
                            dates.add(HWRecordDate(it, spr[0].toInt(), spr[1].toInt(), spr[2].toInt()))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    mCancellableContinuation?.resume(dates)
                }
            } catch (e: Exception) {
                // A parse failure of the whole response resumes the caller with null rather than
                // an empty list.
                Timber.e(e)
                if (mCancellableContinuation?.isActive == true) {
                    mCancellableContinuation?.resume(null)
                }
            }
        }
        // Tells the caller whether this event owned the callback id.
        return@withContext match
    }

    suspend fun query(): List<HWRecordDate>? = suspendCancellableCoroutine {
        mCancellableContinuation = it
        JniEvent.recordDateEvents.add(this)
        // The id comes back only after registration, so the list already holds this object when
        // the id is known.
        requestId = Jni.holosensPlayerQueryRecordDates(
            p2p_info, channel_index, stream_index, beginTime, endTime
        )
        Timber.e("queryRecordDates query  requestId=$requestId ")
    }
}
