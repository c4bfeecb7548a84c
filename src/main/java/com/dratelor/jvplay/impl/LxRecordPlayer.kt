/*
 * Plays back a cloud recording of one device channel between mBegin and mEnd, asking CommonApi for
 * records with type argument 1. The constructor selects mBegin. doTask records a start position in
 * skipTime and connects the native player to the fetched record URL. skipToSelectTime seeks the
 * player to that position, so it relies on skipTime having been set by doTask first.
 * queryRecordsList turns one day's valid records into start, end and type string triples.
 */
package com.dratelor.jvplay.impl

import com.dratelor.jvplay.AbsPlayerTask
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.Jni
import com.lanrolor.holosens.op.getBeginDay
import com.lanrolor.holosens.op.getEndDay
import com.lanrolor.holosens.op.net.CommonApi

import timber.log.Timber

class LxRecordPlayer(
    deviceId: String, channelNo: Int,
    private val mBegin: Long,
    private val mEnd: Long
) : AbsPlayerTask(deviceId, channelNo) {

    init {
        setSelectPlayTime(mBegin)
    }

    /**
     * Pending seek position. -1 means nothing is pending.
     */
    private var skipTime = -1L

    override suspend fun doTask(isContinue: Boolean, streamType: Int): Int? {
        // Unlike a strict positive check, a selectTime of exactly 0 is kept here when continuing.
        // Any negative value, or a fresh start, uses mBegin.
        skipTime = when {
            isContinue && selectTime >= 0 -> selectTime
            else -> mBegin
        }
        Timber.i("getCloudRecordUrl begin $mBegin ${HWUtils.format.format(mBegin)} end $mEnd  ${HWUtils.format.format(mEnd)}  " )
        val begin=  getBeginDay(mBegin)
        val end=   getEndDay(mEnd)
        // A null URL ends the task with null and skips the native connect.
        val url =  CommonApi.getCloudRecordUrl(deviceId, channelNo, begin, end,1) ?: return null
        return Jni.holosensPlayerConnect(
            url, channelNo, streamType
        )
    }

    override fun skipToSelectTime() {

        val skipToStr = HWUtils.formatT8.format(skipTime)
        Timber.e("AbsPlayerTask skipTo $skipToStr")
        Jni.holosensPlayerSkip(mPlayId, skipToStr)
        // Cleared once consumed, so a later skip needs a new doTask.
        skipTime = -1L
    }

    /**
     * Exceptions are only printed, so callers get whatever was collected, possibly empty.
     */
    override suspend fun queryRecordsList(time: Long, streamType: Int): ArrayList<Array<String>> {
        val list = ArrayList<Array<String>>()
        try {
          val begin=  getBeginDay(time)
           val end=   getEndDay(time)
            val records = CommonApi.getCloudRecords(deviceId, channelNo, time,1) ?: return list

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
