/*
 * Logs out via mCoreInfo, giving true, or null after logging any exception.
 */
package core.serve.stub

import timber.log.Timber

internal fun ICoreStub.logoutSafely(): Boolean? = try {
    mCoreInfo.logout()
    true
} catch (e: Exception) {
    Timber.e(e)
    null
}
