/*
 * Sends a topic id and username to setTopicManager on the shared serve client.
 */
package core.serve.client

import core.serve.CoreServe
import timber.log.Timber

suspend fun setTopicManagerRequest(topicId: Long, username: String): Boolean? {
    return try {
        // getServe sits inside the try, so its failures also yield a logged null.
        val core = CoreServe.mClient.getServe()
        core.setTopicManager(topicId, username)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
