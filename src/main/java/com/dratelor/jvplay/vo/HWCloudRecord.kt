/*
 * Holds one cloud recording entry. Through HWUtils.format, it turns the entry's time strings into
 * clock labels clipped to a time window. It also gives a cached type code and checks whether the
 * entry is valid.
 */
package com.dratelor.jvplay.vo

import com.dratelor.jvplay.HWUtils
import java.text.ParseException

class HWCloudRecord(
    var record_id: String,
    var start_time: String,
    var end_time: String,
    var record_name: String,
    var record_size: Long,
    var alarm_type: String
) {
    private var recordType = -1

    @Throws(ParseException::class)
    fun getStartTime(begin: Long): String {
        // A null parse counts as 0. A start at or before begin shows 00:00:00, so with begin 1000
        // and start 500 the result is 00:00:00.
        val start = HWUtils.format.parse(start_time)?.time ?: 0
        return if (start <= begin) {
            "00:00:00"
        } else HWUtils.formatTime.format(start) ?: "00:00:00"
    }

    @Throws(ParseException::class)
    fun getEndTime(end: Long): String {
        val endTime = HWUtils.format.parse(end_time)?.time ?: 0
        // An end after the end bound is clipped to 23:59:59.
        return if (endTime > end) {
            "23:59:59"
        } else HWUtils.formatTime.format(endTime) ?: "00:00:00"
    }

    // Record type codes are the character codes 'A' (65) and 'N' (78)
    fun getRecordType(): Int {
        // The code is computed on the first call and cached; -1 means it has not been computed
        // yet.
        if (recordType <= 0) {
            recordType = if (alarm_type == "MOTION_RECORD") {
                65
            } else {
                78
            }
        }
        return recordType
    }

    fun isValid(): Boolean {
        var valid = false;
        try {
            // Any parse failure or null leaves valid false, and so does an end equal to the start.
            valid = HWUtils.format.parse(end_time)!!.time > HWUtils.format.parse(start_time)!!.time
        } catch (e: Exception) {
        }
        return valid
    }
}
