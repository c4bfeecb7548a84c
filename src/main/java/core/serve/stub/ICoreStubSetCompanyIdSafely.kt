package core.serve.stub

import timber.log.Timber

/**
 * Sets the company ID on mCoreInfo, giving true, or null on any exception.
 */
internal fun ICoreStub.setCompanyIdSafely(companyId: String): Boolean? = try {
    mCoreInfo.setCompanyId(companyId)
    true
} catch (e: Exception) {
    Timber.e(e)
    null
}
