/*
 * Declares suspending callbacks for each player connection state, keyed by play id, each returning
 * a Boolean.
 */
package com.dratelor.jvplay.event

interface ConnectEvent {

    /**
     * 播放器连接状态回调
     */
    suspend fun onOpening(playId: Int) : Boolean

    suspend fun onBuffering(playId: Int) : Boolean

    suspend fun onOpened(playId: Int) : Boolean

    suspend fun onClose(playId: Int) : Boolean

    suspend fun onPlayRecordState(playId: Int, time: Long) : Boolean
}
