/*
 * Plays back a cloud recording of one device channel between mBegin and mEnd through the native
 * player, asking CommonApi for records with type argument 0. The constructor makes mBegin the
 * selected play time. doTask chooses a start position, stores it in skipTime, fetches a record URL
 * for the range bounded by getBeginDay and getEndDay, and connects. skipToSelectTime then seeks
 * the connected player to that stored position, so it depends on a preceding doTask.
 * queryRecordsList returns one entry per valid record of a day, as start, end and type strings.
 */
package com.dratelor.jvplay.impl

import com.dratelor.jvplay.AbsPlayerTask
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.Jni
import com.lanrolor.holosens.op.getBeginDay
import com.lanrolor.holosens.op.getEndDay
import com.lanrolor.holosens.op.net.CommonApi

import timber.log.Timber

/**
 * dj录像回放
 */
class DjRecordPlayer(
    deviceId: String, channelNo: Int,
    private val mBegin: Long, private val mEnd: Long
) : AbsPlayerTask(deviceId, channelNo) {

    init {
        setSelectPlayTime(mBegin)
    }


    override suspend fun doTask(isContinue: Boolean, streamType: Int): Int? {
        // A selectTime of 0 or less, or a fresh start, falls back to mBegin. For example,
        // isContinue true with selectTime 0 still starts at mBegin.
        skipTime = when {
            isContinue && selectTime > 0 -> selectTime
            else -> mBegin
        }
        val begin = getBeginDay(mBegin)
        val end = getEndDay(mEnd)

        // A null URL returns null before any native connect is attempted.
        val cloudRecordUrl =
            CommonApi.getCloudRecordUrl(deviceId, channelNo, begin, end, 0) ?: return null
        return Jni.holosensPlayerConnect(
            cloudRecordUrl, channelNo, streamType
        )
    }


    /**
     * -1 marks that no seek is pending.
     */
    private var skipTime = -1L
    override fun skipToSelectTime() {

        val skipToStr = HWUtils.formatT8.format(skipTime)
        Timber.e("AbsPlayerTask skipTo $skipToStr")
        Jni.holosensPlayerSkip(mPlayId, skipToStr)
        // Reset so each stored position is used for one seek only.
        skipTime = -1L
    }


    /**
     * Yields an empty list when the request returns null or throws, and skips records that fail
     * isValid.
     */
    override suspend fun queryRecordsList(time: Long, streamType: Int): ArrayList<Array<String>> {
        val list = ArrayList<Array<String>>()
        try {
           val  begin = getBeginDay(time)
            val end = getEndDay(time)
            // The request takes the raw time. The day bounds are used only to derive each record's
            // start and end strings.
            val records = CommonApi.getCloudRecords(deviceId, channelNo, time, 0) ?: return list

            records.forEach {
                if (!it.isValid())
                    return@forEach
                list.add(
                    arrayOf(
                        it.getStartTime(begin),
                        it.getEndTime(end),
                        it.getRecordType().toString()
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

}
