/*
 * Holds one cloud record's start time, end time and record type.
 */
package com.lanrolor.holosens.op.vo

class CloudRecordType(var startTime: Long, var endTime: Long, val type: Int)
