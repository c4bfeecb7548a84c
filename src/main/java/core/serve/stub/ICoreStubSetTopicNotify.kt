/*
 * Runs setTopicNotifyBlock for the topic inside runBlocking, so the caller waits; any exception is
 * logged and yields null.
 */
package core.serve.stub

import core.serve.repository.net.setTopicNotifyBlock
import kotlinx.coroutines.runBlocking
import timber.log.Timber

internal fun ICoreStub.setTopicNotifyBlocking(topicId: Long, enable: Boolean) = runBlocking {
  try {
    setTopicNotifyBlock(topicId, enable, mTopicServe)
  } catch (e: Exception) {
    Timber.e(e)
    null
  }
}
