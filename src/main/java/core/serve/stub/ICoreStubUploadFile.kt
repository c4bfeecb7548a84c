/*
 * Uploads the given paths through mTopicServe, blocking until done; failures are logged and return
 * null.
 */
package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

internal fun ICoreStub.uploadFileBlocking(filePaths: List<String>) = runBlocking {
  try {
    mTopicServe.uploadFile(filePaths)
  } catch (e: Exception) {
    Timber.e(e)
    null
  }
}
