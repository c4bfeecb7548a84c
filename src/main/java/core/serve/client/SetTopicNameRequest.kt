/*
 * Forwards a topic id and new name to setTopicName, returning its result or null after logging an
 * Exception.
 */
package core.serve.client

import core.serve.CoreServe
import timber.log.Timber

suspend fun setTopicNameRequest(topicId: Long, name: String): Boolean? {
    return try {
        val core = CoreServe.mClient.getServe()
        core.setTopicName(topicId, name)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
