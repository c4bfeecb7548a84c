package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Message

/**
 * @Description: Queries the topic's message list in ascending order, using
 * the company-id query for type 3 topics. Returns null if the topic is missing.
 */
internal suspend fun queryMessageListAsc(
    topicId: Long,
    minId: Long,
    limit: Int,
): List<Message>? {
    // Null here means the topic is not stored locally, not that it has no messages.
    val topic = DbCore.daoTopic.queryById(topicId) ?: return null
    // Same type 3 split as the descending query, so changes to one branch rule belong in both.
    return if (topic.type == 3) {
        DbCore.daoMessage.queryMessageListWithCompanyIdAsc(
            topicId = topicId,
            account = CoreServe.account,
            maxId = minId,
            size = limit,
        )
    } else {
        DbCore.daoMessage.queryMessageListAsc(
            topicId = topicId,
            account = CoreServe.account,
            maxId = minId,
            size = limit,
        )
    }
}
