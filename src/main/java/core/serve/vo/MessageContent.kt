package core.serve.vo

/**
 * Structured message content: a title, a description and a route to open.
 */
class MessageContent {
    var title: String? = null
    var desc: String? = null
    var url: String? = null
}
