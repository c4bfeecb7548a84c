/*
 * Receives player callbacks through OnEvent and routes each one by event type to the listener
 * lists held in the companion object. Connect, record-date and record-query events are handled in
 * coroutines on a single-thread dispatcher, so their handlers run on one thread. Record-step
 * events (type 3) are parsed on the calling thread. Repeats are dropped by comparing the payload
 * and the time, and the parsed time in epoch milliseconds is passed to the connect listeners. A
 * listener returns true to claim an event. Query listeners are removed once they claim one, while
 * connect listeners stay registered.
 */
package com.dratelor.jvplay

import com.google.gson.reflect.TypeToken
import com.dratelor.jvplay.event.ConnectEvent
import com.dratelor.jvplay.event.QueryRecordDateEvent
import com.dratelor.jvplay.event.QueryRecordEvent
import com.dratelor.jvplay.vo.HWRecordStep
import com.dratelor.jvplay.vo.HWResponse
import core.common.JSON
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import timber.log.Timber

class JniEvent : CoroutineScope {
    /**
     * A single-thread executor backs every launch in this class, so all handler coroutines share
     * one thread.
     */
    override val coroutineContext: CoroutineContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Holds the last accepted record-step payload; together with lastRecordEventTime it decides
     * whether a type 3 event is a repeat.
     */
    private var lastRecordStr: String = ""

    private var lastRecordEventTime: Long = 0

    /**
     * These lists are shared by all JniEvent instances, and the handlers below walk them in
     * insertion order.
     */
    companion object {
        val recordEvents = arrayListOf<QueryRecordEvent>()
        val connectEvents = arrayListOf<ConnectEvent>()
        val recordDateEvents = arrayListOf<QueryRecordDateEvent>()
    }

    /**
     * Types 0 to 2 are handed to coroutines and the call returns at once, while type 3 is parsed
     * before returning; any other type is only logged.
     */
    @Suppress("unused")
    fun OnEvent(player_id: Int, event_type: Int, event_state: Int, json_data: String?) {
        try {
            when (event_type) {
                // Each launched handler swallows its own exceptions, because the outer catch only
                // sees errors thrown before launch returns.
                0 -> launch {
                    try {
                        onConnectEvent(player_id, event_state)
                    } catch (e: Exception) {
                    }
                }
                1 -> launch {
                    try {
                        onQueryRecordDateEvent(player_id, json_data)
                    } catch (e: Exception) {
                    }
                }
                2 -> launch {
                    try {
                        onQueryRecordEvent(player_id, json_data)
                    } catch (e: Exception) {
                    }
                }
                3 -> {
                    if (json_data != null) {
                        val now = System.currentTimeMillis()
                        // Drop the same record step repeated within 5 seconds
                        if (lastRecordStr != json_data || now - lastRecordEventTime >= 5 * 1000) {
                            lastRecordStr = json_data
                            lastRecordEventTime = now
                            JSON.fromJson<HWResponse<HWRecordStep>>(json_data, object : TypeToken<HWResponse<HWRecordStep>>() {}.type).result?.time_pos?.run {
                                if (isNotEmpty()) {
                                    // The listeners receive the parsed Date as its time value, in
                                    // epoch milliseconds.
                                    HWUtils.formatT8.parse(this)?.let {
                                        launch {
                                            try {
                                                Timber.i("onRecordEvent=> $it")
                                                // The first listener that returns true ends the
                                                // coroutine through return@launch, so later
                                                // listeners are skipped; no listener is removed.
                                                connectEvents.forEach { event ->
                                                    val onPlayRecordState = event.onPlayRecordState(player_id, it.time)
                                                    if (onPlayRecordState) {
                                                        return@launch
                                                    }
                                                }
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                    Timber.i("JniEvent=>UNKNOWN event_type:${event_type},event_state:${event_state} ")
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The first listener that returns true is removed, which makes record listeners one-shot;
     * listeners that decline stay for later results.
     */
    private suspend fun onQueryRecordEvent(player_id: Int, json_data: String?) {
        val iterator = recordEvents.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            if (event.onEvent(player_id, json_data)) {
                iterator.remove()
                return
            }
        }
    }

    /**
     * Works like onQueryRecordEvent, but over recordDateEvents.
     */
    private suspend fun onQueryRecordDateEvent(player_id: Int, json_data: String?) {
        Timber.e("onQueryRecordDateEvent=>$json_data")
        val iterator = recordDateEvents.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            if (event.onEvent(player_id, json_data)) {
                iterator.remove()
                return
            }
        }
    }

    /**
     * States 1, 7 and 5 map to opening, opened and buffering, and 2, 3, 4, 6, 8 and 9 map to
     * close. Any other state leaves handle false for every listener, so the loop visits them all
     * with no effect.
     */
    private suspend fun onConnectEvent(player_id: Int, event_state: Int) {
        Timber.i("onConnectEvent -> player_id= $player_id event_state= $event_state")
        val iterator = connectEvents.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            var handle = false
            when (event_state) {
                1 -> handle = event.onOpening(player_id)
                2, 3, 4, 6, 8, 9 -> handle = event.onClose(player_id)
                5 -> handle = event.onBuffering(player_id)
                7 -> handle = event.onOpened(player_id)
            }
            if (handle) {
                break
            }
        }
    }


    /**
     * Does the same parsing and dispatch as the type 3 branch, returning early on each null or
     * empty field, but without the repeat check.
     */
    private suspend fun onRecordEvent(player_id: Int, json_data: String?) {
        Timber.i("onRecordEvent=> $json_data")
        json_data ?: return
        val rsp = JSON.fromJson<HWResponse<HWRecordStep>>(json_data, object : TypeToken<HWResponse<HWRecordStep>>() {}.type) ?: return
        val result = rsp.result ?: return
        val time_pos = result.time_pos ?: return
        if (time_pos.isEmpty()) {
            return
        }
        val timestamp = HWUtils.formatT8.parse(time_pos) ?: return
        val iterator = connectEvents.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            val handle: Boolean = event.onPlayRecordState(player_id, timestamp.time)
            if (handle) {
                break
            }
        }
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun OnFrame(player_id: Int, frame_type: Int, ba: ByteArray, frame_width: Int, frame_height: Int, frame_rate: Int) {
    }

}
