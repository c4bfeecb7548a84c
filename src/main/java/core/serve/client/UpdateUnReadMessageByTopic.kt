/*
 * Overload without a message id; the DAO update runs on the IO dispatcher for the topic and
 * current account.
 */
package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 标记 Topic 下全部消息为已读
 */
internal suspend fun updateUnReadMessage(topicId: Long) = withContext(Dispatchers.IO) {
    DbCore.daoMessage.updateUnReadMessage(topicId, CoreServe.account)
}
