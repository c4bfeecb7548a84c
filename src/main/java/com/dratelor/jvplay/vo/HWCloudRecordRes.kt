/*
 * Wraps a cloud record list, which stays null until set.
 */
package com.dratelor.jvplay.vo

class HWCloudRecordRes {
    var records: MutableList<HWCloudRecord>? = null
}
