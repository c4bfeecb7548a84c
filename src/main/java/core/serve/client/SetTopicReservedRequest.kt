/*
 * Forwards a topic id and flag to setTopicReserved, mapping any caught Exception to a logged null.
 */
package core.serve.client

import core.serve.CoreServe
import timber.log.Timber

suspend fun setTopicReservedRequest(topicId: Long, enable: Boolean): Boolean? {
    return try {
        val core = CoreServe.mClient.getServe()
        core.setTopicReserved(topicId, enable)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
