/*
 * Holds a list of HWRecord values, null while none is set.
 */
package com.dratelor.jvplay.vo

class HWRecordRes {
    var records: List<HWRecord>? = null
}
