/*
 * Wraps a list of date strings, which stays null until set.
 */
package com.dratelor.jvplay.vo

class HWRecordDateRes {
    var dates: MutableList<String>? = null
}
