/*
 * Passes a topic id and flag to setTopicFixTop on the shared serve client, logging any Exception.
 */
package core.serve.client

import core.serve.CoreServe
import timber.log.Timber

suspend fun setTopicFixTopRequest(topicId: Long, enable: Boolean): Boolean? {
    return try {
        val core = CoreServe.mClient.getServe()
        core.setTopicFixTop(topicId, enable)
    } catch (e: Exception) {
        // Null tells callers the call failed, as distinct from a false result.
        Timber.e(e)
        null
    }
}
