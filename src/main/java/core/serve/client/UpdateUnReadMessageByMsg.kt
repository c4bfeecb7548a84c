/*
 * Runs the message DAO's unread update on the IO dispatcher, keyed by topic, message id and the
 * current account.
 */
package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 标记 Topic 下消息为已读
 */
internal suspend fun updateUnReadMessage(topicId: Long, msgId: String) = withContext(Dispatchers.IO) {
    DbCore.daoMessage.updateUnReadMessage(topicId, CoreServe.account, msgId)
}
