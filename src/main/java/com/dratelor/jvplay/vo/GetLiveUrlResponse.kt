package com.dratelor.jvplay.vo

/**
 * The platform's P2P connection info for one device channel, handed to the native SDK as JSON.
 * failNum 0 means the info is usable.
 */
class GetLiveUrlResponse(
    val failNum: Int, val deviceId: String?, val channelId: Int, val streamType: String?, val session: String?
)
