package com.dratelor.jvplay.vo

/**
 * A playback position event: time_pos as "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00".
 */
class HWRecordStep {
    var time_pos: String? = null
}
