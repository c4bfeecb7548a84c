package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Topic

/**
 * 加载并获取会话
 *
 * 你不能在主线程中调用该方法
 *
 * @param topicId 会话ID
 * @return 返回会话
 */
suspend fun loadAndGetTopic(topicId: Long): Topic? {
    var topic = DbCore.daoTopic.queryById(topicId)
    if (topic == null) {
        // The result is ignored; the local table is read again, and the topic stays null if the
        // load added nothing.
        loadTopicSafely(topicId)
        topic = DbCore.daoTopic.queryById(topicId)
    }
    // Type 1 topics take their display data from the other member
    if (topic != null && topic.type == 1) {
        DbCore.daoTopicUser.queryUserWithOutSelf(topicId, CoreServe.account)
            ?.let {
                topic.thumbnail = it.thumbnail
                // Falls back to the member value when the other user has no nickname.
                topic.name = it.nickname ?: it.member
                topic.username = it.member
            }
    }
    return topic
}
