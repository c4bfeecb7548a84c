package core.serve.vo

/**
 * One pulled packet: the ask code and its JSON data.
 */
class SockDataPack {
    var ask: Int? = null
    var data: String? = null
}
