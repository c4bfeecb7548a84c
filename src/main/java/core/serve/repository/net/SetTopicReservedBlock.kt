/*
 * Looks up a topic by id, sets its reserved flag to 1 or 0, then runs the server sync and local
 * save on the IO dispatcher.
 */
package core.serve.repository.net

import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 话题预约设置事件
 */
internal class SetTopicReservedBlock(
    private val topicId: Long, private val enable: Boolean, private val impl: MessageImpl
) {
    suspend operator fun invoke(): Boolean? {
        val dao = DbCore.daoTopic
        // Yields null when no topic has this id.
        return dao.queryById(topicId)?.let { topic ->
            topic.reserved = if (enable) 1 else 0
            withContext(Dispatchers.IO) {
                SetTopicReservedWork(impl, topicId, topic, dao).invoke()
            }
        }
    }
}
