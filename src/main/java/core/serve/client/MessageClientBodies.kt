/*
 * Thin suspend entry points, each passing its arguments unchanged to one helper. Some build a
 * helper object and call its load method, and the rest call a top-level function. No body adds
 * logic of its own, so each result and its failures come straight from the helper it calls.
 */
package core.serve.client

/**
 * The bodies that MessageClient runs, each joined to its helper.
 */
internal suspend fun getMessageTopicsBody() = MessageClientGetMessageTopics().load()
/**
 * The flag goes to the helper's constructor rather than to load.
 */
internal suspend fun getReservedTopicBody(forceUpdate: Boolean) = MessageClientGetReservedTopic(forceUpdate).load()
internal suspend fun getTopicBody(topicId: Long) = MessageClientGetTopic(topicId).load()
internal suspend fun getTopicUserDictBody(topicId: Long) = MessageClientGetTopicUserDict(topicId).load()
/**
 * Takes the same arguments as queryMessageListAscBody but forwards them to a different function.
 */
internal suspend fun queryMessageListBody(topicId: Long, minId: Long, size: Int) = queryMessageList(topicId, minId, size)
internal suspend fun queryChatHistoryBody(topicId: Long, keyword: String) = queryChatHistory(topicId, keyword)
/**
 * Forwards to the function named as the safe variant of sending, not to a raw send.
 */
internal suspend fun sendWebSocketTextBody(topicId: Long, content: String) = sendWebSocketTextSafely(topicId, content)
internal suspend fun setTopicNameBody(topicId: Long, name: String) = setTopicNameRequest(topicId, name)
internal suspend fun setTopicManagerBody(topicId: Long, username: String) = setTopicManagerRequest(topicId, username)
internal suspend fun setTopicNotifyBody(topicId: Long, enable: Boolean) = setTopicNotifyRequest(topicId, enable)
internal suspend fun setTopicReservedBody(topicId: Long, enable: Boolean) = setTopicReservedRequest(topicId, enable)
internal suspend fun setTopicFixTopBody(topicId: Long, enable: Boolean) = setTopicFixTopRequest(topicId, enable)
internal suspend fun uploadFileBody(filePaths: List<String>) = uploadFile(filePaths)
internal suspend fun quitTopicBody(topicId: Long) = quitTopicSafely(topicId)
internal suspend fun kickOutTopicBody(topicId: Long, users: List<String>) = kickOutTopicSafely(topicId, users)
/**
 * Each argument is passed in the same order to startWebSocketBlock.
 */
internal suspend fun startWebSocketBody(mobileDeviceType: Int, mobileDeviceToken: String) =
    startWebSocketBlock(mobileDeviceType, mobileDeviceToken)
internal suspend fun stopWebSocketBody() = stopWebSocket()
internal suspend fun getWebSocketTokenBody() = MessageClientGetWebSocketToken().load()
internal suspend fun queryMessageListAscBody(topicId: Long, minId: Long, size: Int) = queryMessageListAsc(topicId, minId, size)
internal suspend fun updateUnReadMessageBody(topicId: Long) = updateUnReadMessage(topicId)
/**
 * Overload that also takes a message id. Kotlin picks it by argument count.
 */
internal suspend fun updateUnReadMessageBody(topicId: Long, msgId: String) = updateUnReadMessage(topicId, msgId)
internal suspend fun loadAndGetTopicBody(topicId: Long) = loadAndGetTopic(topicId)
