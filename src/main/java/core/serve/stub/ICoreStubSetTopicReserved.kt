/*
 * Builds a SetTopicReservedBlock and invokes it under runBlocking; a thrown exception is logged
 * and makes the result null.
 */
package core.serve.stub

import core.serve.repository.net.SetTopicReservedBlock
import kotlinx.coroutines.runBlocking
import timber.log.Timber

internal fun ICoreStub.setTopicReservedBlocking(topicId: Long, enable: Boolean) = runBlocking {
  try {
    SetTopicReservedBlock(topicId, enable, mTopicServe)()
  } catch (e: Exception) {
    Timber.e(e)
    null
  }
}
