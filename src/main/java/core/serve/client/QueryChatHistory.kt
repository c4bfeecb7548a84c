package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Message

/**
 * @Description: Queries the topic's messages matching [keyword] as a LIKE
 * pattern. Returns null on any exception.
 */
internal suspend fun queryChatHistory(
    topicId: Long,
    keyword: String,
): List<Message>? = try {
    // The keyword is wrapped in percent signs to match anywhere in the text; any % or _ inside it
    // also act as wildcards.
    DbCore.daoMessage.queryHistory(
        topicId,
        CoreServe.account,
        "%$keyword%",
    )
} catch (_: Exception) {
    null
}
