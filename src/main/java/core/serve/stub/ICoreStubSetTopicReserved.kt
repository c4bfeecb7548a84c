package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Blocks the calling thread until done; failures are logged, returning null.
 */
internal fun ICoreStub.setTopicReservedBlocking(topicId: Long, enable: Boolean) = runBlocking {
  try {
    mTopicServe.setTopicReserved(topicId, enable)
  } catch (e: Exception) {
    Timber.e(e)
    null
  }
}
