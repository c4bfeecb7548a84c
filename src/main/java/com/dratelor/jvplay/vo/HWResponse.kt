package com.dratelor.jvplay.vo

/**
 * The native SDK's JSON reply: {"result": T}.
 */
class HWResponse<T> {
    var result: T? = null
}
