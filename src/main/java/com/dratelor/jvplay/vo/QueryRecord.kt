package com.dratelor.jvplay.vo

/**
 * A record query window; min and max are the bounds of the records found, -1 while unset.
 */
class QueryRecord(val beginTime: String, val endTime: String) {
    var min: Long = -1L
    var max: Long = -1L
}
