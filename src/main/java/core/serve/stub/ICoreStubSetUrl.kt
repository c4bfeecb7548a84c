/*
 * Stores the three URLs in mCoreInfo, returning true on success or null after logging an
 * exception.
 */
package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

internal fun ICoreStub.setUrlBlocking(orgUrl: String, imUrl: String, wssUrl: String) = runBlocking {
  try {
    mCoreInfo.setUrl(orgUrl, imUrl, wssUrl)
    true
  } catch (e: Exception) {
    Timber.e(e)
    null
  }
}
