package core.serve.stub

import core.serve.vo.Message
import timber.log.Timber

/**
 * Returns the Message that sendWebSocketText yields for the topic, or null after logging any
 * exception.
 */
internal suspend fun ICoreStub.sendWebSocketTextSafely(topicId: Long, content: String): Message? = try {
    mTopicServe.sendWebSocketText(topicId, content)
} catch (e: Exception) {
    Timber.e(e)
    null
}
