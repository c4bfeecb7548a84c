/*
 * Forwards a topic id and flag to setTopicNotify; null means an Exception was thrown and logged.
 */
package core.serve.client

import core.serve.CoreServe
import timber.log.Timber

suspend fun setTopicNotifyRequest(topicId: Long, enable: Boolean): Boolean? {
    return try {
        val core = CoreServe.mClient.getServe()
        core.setTopicNotify(topicId, enable)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
