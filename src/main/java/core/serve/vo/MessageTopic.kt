package core.serve.vo

import java.sql.Date

/**
 * One row of the conversation list, read from Topic and completed from its messages.
 */
class MessageTopic {
    var id: Long = 0
    var type: Int? = null
    var icon: String? = null
    var title: String? = null
    var username: String? = null
    var time: Date? = null
    var news: String? = null
    var routeName: String? = null
    var read: Int = 0
}
