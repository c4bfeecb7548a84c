package com.dratelor.jvplay.vo

/**
 * A day with device records: date as "yyyy-MM-dd" and its parts.
 */
class HWRecordDate(val date: String, val year: Int, val month: Int, val day: Int)
