/*
 * Sets a topic's fixTop flag to 1 or 0, then runs fixTopBlock on the IO dispatcher; returns null
 * when the topic id is unknown.
 */
package core.serve.repository.net

import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageImpl.setTopicFixTopBody(topicId: Long, enable: Boolean): Boolean? {
    val daoTopic = DbCore.daoTopic
    val topic = daoTopic.queryById(topicId) ?: return null
    topic.fixTop = if (enable) 1 else 0
    return withContext(Dispatchers.IO) {
        fixTopBlock(daoTopic, topic, topicId)
    }
}
