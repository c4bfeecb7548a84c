/*
 * Reads one topic by id and, when found, attaches its member list; a missing topic returns null
 * without querying members.
 */
package core.serve.client

import core.serve.repository.db.DbCore
import core.serve.vo.Topic

internal class MessageClientGetTopic(
    private val topicId: Long,
) {

    suspend fun load(): Topic? {
        val topic = DbCore.daoTopic.queryById(topicId)
        if (topic != null) {
            val users = DbCore.daoTopicUser.queryByTopic(topicId)
            topic.users = users
        }
        return topic
    }
}
