package com.lanrolor.holosens.op.net

/**
 * The video platform's answer: code 0 is success, message explains any other code.
 */
class Response<T>(val code: Int, val message: String?, val data: T?)
