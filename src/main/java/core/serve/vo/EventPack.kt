package core.serve.vo

/**
 * One event from the service: the code and its JSON payload, which may be absent.
 */
class EventPack(val code: Int, val data: String?)
