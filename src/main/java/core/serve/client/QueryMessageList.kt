package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Message

/**
 * @Description: Queries the topic's message list, using the company-id query
 * for type 3 topics. Returns null if the topic is missing.
 */
internal suspend fun queryMessageList(
    topicId: Long,
    minId: Long,
    limit: Int,
): List<Message>? {
    // A topic missing locally gives null rather than an empty list, so callers can tell the two
    // cases apart.
    val topic = DbCore.daoTopic.queryById(topicId) ?: return null
    // Type 3 topics use the company-id form of the query; every other type shares the plain one.
    return if (topic.type == 3) {
        DbCore.daoMessage.queryMessageListWithCompanyId(
            topicId = topicId,
            account = CoreServe.account,
            minId = minId,
            size = limit,
        )
    } else {
        DbCore.daoMessage.queryMessageList(
            topicId = topicId,
            account = CoreServe.account,
            minId = minId,
            size = limit,
        )
    }
}
