package core.serve.ws

/**
 * One WebSocket packet: the ask code and its JSON data.
 */
class DataPacket(var ask: Int, var code: Int?, var data: String?, var msgId: String?)
