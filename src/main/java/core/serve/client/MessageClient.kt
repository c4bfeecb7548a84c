/*
 * MessageClient is a singleton of suspend functions that move messaging work off the caller's
 * thread: most switch to Dispatchers.IO, while startWebSocket and stopWebSocket switch to
 * Dispatchers.Default. Most functions simply delegate to a same-named Body function. The others
 * call the server through CoreServe.mClient.getServe() or read DbCore DAOs scoped to
 * CoreServe.account. Failure is reported as null or false rather than as a thrown exception in
 * addTopicUser, createTopic, quitTopic and kickOutTopic.
 */
package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Message
import core.serve.vo.MessageTopic
import core.serve.vo.Topic
import core.serve.vo.TopicUser
import core.serve.vo.UploadFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object MessageClient {
    suspend fun getMessageTopics(): List<MessageTopic>? = withContext(Dispatchers.IO) {
        getMessageTopicsBody()
    }


    /**
     * Returns true as soon as the DAO call returns, so it never yields false; an exception from
     * clear reaches the caller instead of becoming false.
     */
    suspend fun clearMessage(topicId: Long): Boolean = withContext(Dispatchers.IO) {
        DbCore.daoMessage.clear(topicId, CoreServe.account)
        true
    }

    suspend fun getReservedTopic(forceUpdate: Boolean): List<Topic>? =
        withContext(Dispatchers.IO) {
            getReservedTopicBody(forceUpdate)
        }

    suspend fun getTopic(topicId: Long): Topic? = withContext(Dispatchers.IO) {
        getTopicBody(topicId)
    }

    suspend fun getTopicUserDict(topicId: Long): String? = withContext(Dispatchers.IO) {
        getTopicUserDictBody(topicId)
    }

    suspend fun queryMessageList(topicId: Long, minId: Long, size: Int): List<Message>? =
        withContext(Dispatchers.IO) {
            queryMessageListBody(topicId, minId, size)
        }

    suspend fun queryChatHistory(topicId: Long, keyword: String): List<Message>? =
        withContext(Dispatchers.IO) {
            queryChatHistoryBody(topicId, keyword)
        }


    suspend fun sendWebSocketText(topicId: Long, content: String): Message? =
        withContext(Dispatchers.IO) {
            sendWebSocketTextBody(topicId, content)
        }

    /**
     * Null here means either that the server rejected the change or that an exception was caught
     * and logged, so callers cannot tell the two apart.
     */
    suspend fun addTopicUser(topicId: Long, users: List<String>): List<TopicUser>? =
        withContext(Dispatchers.IO) {
            try {
                // Only read the members back when the server accepted the change
                if (CoreServe.mClient.getServe().addTopicUser(topicId, users)) {
                    // The returned member list is read from the local topic-user table for this
                    // topic, not taken from the server reply.
                    return@withContext DbCore.daoTopicUser.queryByTopic(topicId)
                }
                return@withContext null
            } catch (e: Exception) {
                Timber.e(e)
                return@withContext null
            }
        }

    suspend fun setTopicName(topicId: Long, name: String): Boolean? =
        withContext(Dispatchers.IO) {
            setTopicNameBody(topicId, name)
        }

    suspend fun setTopicManager(topicId: Long, username: String): Boolean? =
        withContext(Dispatchers.IO) {
            setTopicManagerBody(topicId, username)
        }

    suspend fun setTopicNotify(topicId: Long, enable: Boolean): Boolean? =
        withContext(Dispatchers.IO) {
            setTopicNotifyBody(topicId, enable)
        }

    suspend fun setTopicReserved(topicId: Long, enable: Boolean): Boolean? =
        withContext(Dispatchers.IO) {
            setTopicReservedBody(topicId, enable)
        }

    suspend fun setTopicFixTop(topicId: Long, enable: Boolean): Boolean? =
        withContext(Dispatchers.IO) {
            setTopicFixTopBody(topicId, enable)
        }

    suspend fun uploadFile(filePaths: List<String>): List<UploadFile>? =
        withContext(Dispatchers.IO) {
            uploadFileBody(filePaths)
        }

    /**
     * The server reports failure as the id -1, which becomes null; any exception from the server
     * call or from getTopic is logged and also becomes null.
     */
    suspend fun createTopic(receivers: List<String>): Topic? =
        withContext(Dispatchers.IO) {
            try {
                val topicId =
                    CoreServe.mClient.getServe().createTopic(receivers.toList())
                // -1 means the server did not create the topic
                if (topicId == -1L) {
                    return@withContext null
                }
                // getTopic switches to IO again, which is harmless here.
                return@withContext getTopic(topicId)
            } catch (e: Exception) {
                Timber.e(e)
                return@withContext null
            }
        }

    /**
     * The array overload converts the receivers to a list and delegates, so both overloads share
     * the same -1 check and exception handling.
     */
    suspend fun createTopic(receivers: Array<String>): Topic? = createTopic(receivers.toList())

    /**
     * A null from quitTopicBody is turned into false, so this returns a non-null Boolean, unlike
     * the setTopic functions, which pass their nullable Boolean through unchanged.
     */
    suspend fun quitTopic(topicId: Long): Boolean = withContext(Dispatchers.IO) {
        quitTopicBody(topicId) ?: false
    }


    suspend fun kickOutTopic(topicId: Long, users: List<String>): Boolean =
        withContext(Dispatchers.IO) {
            // Same null-to-false rule as quitTopic: a null from kickOutTopicBody is reported as
            // false.
            kickOutTopicBody(topicId, users) ?: false
        }


    suspend fun startWebSocket(mobileDeviceType: Int, mobileDeviceToken: String): Boolean? =
        withContext(Dispatchers.Default) {
            startWebSocketBody(mobileDeviceType, mobileDeviceToken)
        }

    suspend fun stopWebSocket(): Boolean? = withContext(Dispatchers.Default) {
        stopWebSocketBody()
    }

    suspend fun getWebSocketToken(): String? = withContext(Dispatchers.IO) {
        getWebSocketTokenBody()
    }

    suspend fun queryMessageListAsc(topicId: Long, minId: Long, size: Int): List<Message>? =
        withContext(Dispatchers.IO) {
            queryMessageListAscBody(topicId, minId, size)
        }

    suspend fun getAllMessageUnRead(): Int = withContext(Dispatchers.IO) {
        // The unread total covers every topic of the current account and is counted only from the
        // local message table.
        DbCore.daoMessage.queryUnReadMessageAll(CoreServe.account)
    }


    /**
     * Both updateUnReadMessage overloads return Unit and drop whatever the Body function produces,
     * so callers get no success signal.
     */
    suspend fun updateUnReadMessage(topicId: Long) {
        withContext(Dispatchers.IO) {
            updateUnReadMessageBody(topicId)
        }
    }

    suspend fun updateUnReadMessage(topicId: Long, msgId: String) {
        withContext(Dispatchers.IO) {
            updateUnReadMessageBody(topicId, msgId)
        }
    }

    suspend fun loadAndGetTopic(topicId: Long): Topic? = withContext(Dispatchers.IO) {
        loadAndGetTopicBody(topicId)
    }
}
