/*
 * Loads the stored topic on the caller's context, returning null when it is missing, then runs the
 * server rename on the IO dispatcher.
 */
package core.serve.repository.net

import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageImpl.setTopicNameSuspend(
    topicId: Long,
    name: String
): Boolean? {
    val daoTopic = DbCore.daoTopic
    val oldTopic = daoTopic.queryById(topicId) ?: return null
    return withContext(Dispatchers.IO) { setTopicNameIo(oldTopic, topicId, name, daoTopic) }
}
