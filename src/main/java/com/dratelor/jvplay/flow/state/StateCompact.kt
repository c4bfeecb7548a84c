/*
 * Holds one Int in a MutableStateFlow that starts at the given default value.
 */
package com.dratelor.jvplay.flow.state

import kotlinx.coroutines.flow.MutableStateFlow

class StateCompact(defaultVal: Int) {

    val flow: MutableStateFlow<Int> = MutableStateFlow(defaultVal)

}
