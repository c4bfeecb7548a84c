/*
 * Plays back recordings stored on a device channel and answers queries for which records and
 * record dates exist. Each operation first asks CommonApi.getPlayOnlineP2pInfo for connection info
 * and treats any nonzero failNum as no connection. It then passes that info as JSON to native
 * playback or to a query event. Results for a day or a month are cached by key, and each cache has
 * its own mutex, so concurrent callers of the same query kind run one at a time. queryRecordsList
 * goes through queryRecords and so shares its cache.
 */
package com.dratelor.jvplay.impl

import com.dratelor.jvplay.AbsPlayerTask
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.Jni
import com.dratelor.jvplay.event.QueryRecordDateEvent
import com.dratelor.jvplay.event.QueryRecordEvent
import com.dratelor.jvplay.vo.HWRecord
import com.dratelor.jvplay.vo.HWRecordDate
import com.dratelor.jvplay.vo.QueryRecord
import com.lanrolor.holosens.op.getBeginDay
import com.lanrolor.holosens.op.getEndDay
import com.lanrolor.holosens.op.net.CommonApi

import core.common.JSON

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex

import timber.log.Timber

class LocalRecordPlayer(
    deviceId: String, channelNo: Int, private val mBegin: Long
) : AbsPlayerTask(deviceId, channelNo) {
    /**
     * The start time given at construction becomes the selected play time before any task runs.
     */
    init {
        setSelectPlayTime(mBegin)
    }

    //~ cached query results, each cache guarded by its own lock
    private val cacheQueryRecord = ConcurrentHashMap<String, List<HWRecord>>()
    /**
     * Held for all of queryRecords, remote query included, so a second caller for the same key
     * waits and then finds the cached list instead of querying again.
     */
    private val lockerRecord = Mutex()
    private val cacheQueryRecordDate = ConcurrentHashMap<String, List<HWRecordDate>>()
    private val lockerRecordDate = Mutex()

    //~~~~~~~~~~~~~~~~~~~~  implements
    override suspend fun doTask(isContinue: Boolean, streamType: Int): Int? {
        var r = CommonApi.getPlayOnlineP2pInfo(deviceId, channelNo, streamType)
        // A null response gives failNum null, which is not 0, so a null response and a failure
        // both leave r null and the method returns null.
        if (r?.failNum != 0) r = null
        if (r != null) {
            Timber.i("JniEvent LocalRecordPlayer=> $streamType")
            val timeStr =
                HWUtils.formatT8.format(if (isContinue && selectTime > 0) selectTime else mBegin)
            Timber.i("JniEvent LocalRecordPlayer=> $channelNo $timeStr")
            return Jni.holosensPlayerPlayRecord(JSON.toJson(r)!!, channelNo, streamType, timeStr)
        }
        return null
    }

    override suspend fun queryRecords(time: Long, streamType: Int): List<HWRecord>? {
        return withContext(Dispatchers.IO) {
            lockerRecord.lock()
            try {
                // The 10-second limit covers the lookup and the remote query; on expiry
                // withTimeout throws, and finally still releases the lock.
                withTimeout(10_000) {
                    val day = HWUtils.formatDay.format(time)
                    // Device D, channel 1, stream 0 gives a key of D_1_0_ followed by the
                    // formatted day, so each stream and day is cached separately.
                    val key = "${deviceId}_${channelNo}_${streamType}_${day}"
                    if (cacheQueryRecord.containsKey(key)) {
                        cacheQueryRecord[key]
                    } else {
                        val beginTime = day + "T00:00:00.000+08:00"
                        val endTime = day + "T23:59:59.000+08:00"
                        val query = QueryRecord(beginTime, endTime)
                        var r = CommonApi.getPlayOnlineP2pInfo(deviceId, channelNo, streamType)
                        if (r?.failNum != 0) r = null
                        if (r != null) {
                            val data = JSON.toJson(r)
                            val rs =
                                QueryRecordEvent(data!!, channelNo, streamType, query.beginTime, query.endTime).query()
                            // Only non-empty results are cached, so an empty or failed query is
                            // tried again on the next call, and this call returns null.
                            if (!rs.isNullOrEmpty()) {
                                cacheQueryRecord[key] = rs
                            }
                        }
                        cacheQueryRecord[key]
                    }
                }
            } finally {
                lockerRecord.unlock()
            }
        }
    }

    override suspend fun queryRecordDates(year: Int, month: Int, streamType: Int): List<HWRecordDate>? {
        return withContext(Dispatchers.IO) {
            lockerRecordDate.lock()
            try {
                // Month queries get 30 seconds instead of 10, under the same timeout and unlock
                // behaviour.
                withTimeout(30_000) {
                    val beginTime = String.format("%d-%02d-01T00:00:00.000+08:00", year, month)
                    // For 2024 and month 2, GregorianCalendar(2024, 1, 1) uses 0-based months and
                    // gives 29 days, so the range ends at 2024-02-29T23:59:59.000+08:00.
                    val endTime = String.format("%d-%02d-%02dT23:59:59.000+08:00", year, month, java.util.GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH))
                    val key = "${deviceId}_${channelNo}_${streamType}_${year}_${month}"
                    Timber.i("${this} queryRecordDates $key")
                    if (cacheQueryRecordDate.containsKey(key)) {
                        cacheQueryRecordDate[key]
                    } else {
                        var r = CommonApi.getPlayOnlineP2pInfo(deviceId, channelNo, streamType)
                        if (r?.failNum != 0) r = null
                        if (r != null) {
                            val data = JSON.toJson(r)
                            val query = QueryRecordDateEvent(data!!, channelNo, streamType, beginTime, endTime)
                            val rs = query.query()
                            if (!rs.isNullOrEmpty()) {
                                cacheQueryRecordDate[key] = rs
                            }
                        }
                        cacheQueryRecordDate[key]
                    }
                }
            } finally {
                lockerRecordDate.unlock()
            }
        }
    }

    /**
     * Each record becomes its start time, end time and record type as strings, with the day bounds
     * from getBeginDay and getEndDay passed to the time getters; a null result yields an empty
     * list.
     */
    override suspend fun queryRecordsList(time: Long, streamType: Int): ArrayList<Array<String>> {
        val r = ArrayList<Array<String>>()
        val beginTime = getBeginDay(time)
        val endTime = getEndDay(time)
        queryRecords(time, streamType)?.forEach {
            r.add(arrayOf(it.getStartTime(beginTime), it.getEndTime(endTime), it.getRecordType().toString()))
        }
        return r
    }
}
