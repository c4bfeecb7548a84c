package com.dratelor.jvplay.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * Refreshes the helper's surface whenever CONNECTED is emitted.
 */
class SetUpSurfaceViewCollector(private val helper: StateHelper) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A null or non-numeric value throws here instead of being ignored.
        if ((value as Number).toInt() == StateHelper.CONNECTED) {
            helper.updateSurface()
        }
    }

}
