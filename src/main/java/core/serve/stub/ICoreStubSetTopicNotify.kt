package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Blocks the calling thread; any exception is logged and yields null.
 */
internal fun ICoreStub.setTopicNotifyBlocking(topicId: Long, enable: Boolean) = runBlocking {
  try {
    mTopicServe.setTopicNotify(topicId, enable)
  } catch (e: Exception) {
    Timber.e(e)
    null
  }
}
