package core.serve.vo

/**
 * A topic member as the H5 pages see it, keyed by member name.
 */
class DictEmployee {
    var nickname: String = ""
    var face: String = ""
    var removed: Int = 0
}
