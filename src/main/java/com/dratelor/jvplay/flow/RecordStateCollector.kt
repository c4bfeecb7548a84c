/*
 * Each value emitted into this collector is forwarded to the suspending action, and whatever the
 * action returns is discarded.
 */
package com.dratelor.jvplay.flow

import kotlinx.coroutines.flow.FlowCollector

class RecordStateCollector(private val action: suspend (Any?) -> Any?) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        action(value)
    }

}
