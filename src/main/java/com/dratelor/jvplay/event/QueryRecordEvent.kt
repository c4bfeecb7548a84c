/*
 * Wraps the native recording query in a suspending call. query() saves its continuation, adds this
 * object to JniEvent.recordEvents and stores the request id from Jni. onEvent parses the JSON only
 * for its own id and resumes the caller with the record list.
 */
package com.dratelor.jvplay.event

import com.google.gson.reflect.TypeToken
import com.dratelor.jvplay.Jni
import com.dratelor.jvplay.JniEvent
import com.dratelor.jvplay.vo.HWRecord
import com.dratelor.jvplay.vo.HWRecordRes
import com.dratelor.jvplay.vo.HWResponse
import core.common.getJSON
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.resume

class QueryRecordEvent(
    private val p2p_info: String,
    private val channel_index: Int,
    private val stream_index: Int,
    private val beginTime: String,
    private val endTime: String
) {
    //请求id，用于匹配回调数据
    private var requestId: Int = Int.MIN_VALUE

    /**
     * Resumed at most once by onEvent, and only while still active.
     */
    private var mCancellableContinuation: CancellableContinuation<List<HWRecord>?>? = null

    suspend fun onEvent(playerId: Int, data: String?): Boolean = withContext(Dispatchers.Default) {
        // Only a callback whose id equals the stored request id is handled; others return false.
        val match = requestId == playerId
        if (match) {
            try {
                // When data is null, json is null and the caller receives null.
                val json = if (data == null) null else getJSON().fromJson<HWResponse<HWRecordRes>>(
                    data, object : TypeToken<HWResponse<HWRecordRes>>() {}.type
                )
                if (mCancellableContinuation?.isActive == true) {
                    // Gives back the parsed records as they are, which is null if the result or
                    // records are missing.
                    mCancellableContinuation?.resume(json?.result?.records)
                }
            } catch (e: Exception) {
                Timber.e(e)
                if (mCancellableContinuation?.isActive == true) {
                    // On a JSON error the caller gets null, as long as it is still waiting.
                    mCancellableContinuation?.resume(null)
                }
            }
        }
        return@withContext match
    }

    suspend fun query(): List<HWRecord>? = suspendCancellableCoroutine {
        mCancellableContinuation = it
        JniEvent.recordEvents.add(this)
        // Until this returns, requestId is Int.MIN_VALUE, so onEvent matches no id.
        requestId = Jni.holosensPlayerQueryRecords(
            p2p_info, channel_index, stream_index, beginTime, endTime
        )
    }
}
