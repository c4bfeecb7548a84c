package core.common.network

/**
 * A server answer: the body's code, success and obj. ResultCallAdapterFactory also makes one for
 * an HTTP error (code = the HTTP status) and for a failed call (code = -1), both unsuccessful.
 */
class Result<T>(val code: Int = 0, val success: Boolean = false, val obj: T? = null)
