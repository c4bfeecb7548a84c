/*
 * Builds the current account's message-topic list from the local database, asking the remote
 * service to load topics once if none are stored. Each topic is then filled in with more detail.
 * One-to-one topics (type 1) take the other member's avatar and name. Every topic gets its latest
 * message's time and text, plus its unread count. An empty result is returned as null rather than
 * an empty list.
 */
package core.serve.client

import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.CoreServe
import core.serve.ICore
import core.serve.repository.db.DbCore
import core.serve.vo.MessageContent
import core.serve.vo.MessageTopic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class MessageClientGetMessageTopics {

    suspend fun load(): List<MessageTopic>? {
        // 本地没有主题时，先从服务加载，再重新读取
        val daoTopic = DbCore.daoTopic
        var topics = daoTopic.getMessageTopics(CoreServe.account)

        if (topics.isEmpty()) {
            withContext(Dispatchers.IO) {
                var core: ICore? = null
                try {
                    core = CoreServe.mClient.getServe()
                } catch (e: java.lang.Exception) {
                    Timber.e(e)
                }
                if (core == null) {
                    // This only leaves the IO block, not load(), so the re-read below still runs.
                    return@withContext null
                }
                try {
                    core.loadTopicByMessage()
                } catch (e: java.lang.Exception) {
                    Timber.e(e)
                }
            }
            // Runs even when the service was unreachable or loading threw, so a still-empty list
            // falls through to the null return at the end.
            topics = daoTopic.getMessageTopics(CoreServe.account)
        }


        for (topic in topics) {
            // 普通会话用户详情展示
            if (topic.type != null && topic.type == 1) {
                val user = DbCore.daoTopicUser.queryUserWithOutSelf(
                    topic.id,
                    CoreServe.account
                )
                if (user != null) {
                    topic.icon = user.thumbnail
                    var name = user.nickname
                    // A null nickname falls back to the member id, so the title is the member id
                    // in that case.
                    if (name == null) {
                        name = user.member
                    }
                    topic.title = name
                    topic.username = user.member
                }
            }


            // 最后一条消息
            // type 为 3 时按公司 id 读取，其余按普通消息读取
            val lastMessage = if (topic.type == null || topic.type != 3) {
                DbCore.daoMessage
                    .getLastMessage(
                        topic.id,
                        CoreServe.account
                    )
            } else {
                DbCore.daoMessage
                    .getLastMessageWithCompanyId(
                        topic.id,
                        CoreServe.account
                    )
            }

            if (lastMessage != null) {
                topic.time = lastMessage.messageTime
                // Content that fails to parse as MessageContent throws and is shown raw as news
                // with routeName left unchanged. A parse that returns null leaves both fields
                // untouched.
                try {
                    val content = lastMessage.content
                    if (content != null) {
                        val contentMap: MessageContent? =
                            JSON.fromJson(content, object : TypeToken<MessageContent?>() {}.type)
                        if (contentMap != null) {
                            topic.news = contentMap.title
                            topic.routeName = contentMap.url
                        }
                    }
                } catch (e: Exception) {
                    topic.news = lastMessage.content
                }
            }

            // 查询未读条数
            topic.read =
                DbCore.daoMessage.queryUnReadMessage(topic.id, CoreServe.account)
        }

        // Null here means no topics exist even after the service load attempt.
        return if (topics.isNotEmpty()) topics else null
    }
}
