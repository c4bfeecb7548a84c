/*
 * Holds a device id, its playback URL and a begin string.
 */
package com.dratelor.jvplay.vo

class CloudRecordUrl(val device_id: String, val playback_url: String, val begin: String) {

}
