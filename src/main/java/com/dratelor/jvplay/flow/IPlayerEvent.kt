/*
 * Suspending callback that receives an integer event type, an integer state and optional JSON
 * text.
 */
package com.dratelor.jvplay.flow

interface IPlayerEvent {
    suspend fun onEvent(eventType: Int, eventState: Int, jsonData: String?)
}
