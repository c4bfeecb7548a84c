/*
 * Holds one recording entry and maps its begin and end strings to clipped clock labels and its
 * type to a cached code.
 */
package com.dratelor.jvplay.vo

import com.dratelor.jvplay.HWUtils

class HWRecord(
    var begin_time: String,
    var end_time: String,
    var file_name: String,
    var file_size: Long,
    var type: String
) {
    private var recordType = -1

    fun getStartTime(begin: Long): String {
        // A null parse counts as 0, and a start at or before begin shows 00:00:00.
        val start = HWUtils.format.parse(begin_time)?.time ?: 0
        return if (start <= begin) {
            "00:00:00"
        } else HWUtils.formatTime.format(start) ?: "00:00:00"
    }

    fun getEndTime(end: Long): String {
        val endTime = HWUtils.format.parse(end_time)?.time ?: 0
        // An end after the end bound is clipped to 23:59:59.
        return if (endTime > end) {
            "23:59:59"
        } else HWUtils.formatTime.format(endTime) ?: "00:00:00"
    }

    // Record type codes are the character codes 'A' (65), 'M' (77) and 'N' (78)
    fun getRecordType(): Int {
        if (recordType <= 0) {
            // Matching is exact and case-sensitive, and any other type maps to 78.
            recordType = if (type == "alarm") {
                65
            } else if (type == "motion") {
                77
            } else {
                78
            }
        }
        return recordType
    }
}
