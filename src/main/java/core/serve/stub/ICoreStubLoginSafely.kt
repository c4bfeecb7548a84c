package core.serve.stub

import timber.log.Timber

/**
 * @param appToken 用户token
 * @param companyId 公司ID
 * @param account 用户账号
 * @param name 用户昵称
 * @param face 用户头像
 */
internal suspend fun ICoreStub.loginSafely(
    appToken: String,
    companyId: String,
    account: String,
    name: String,
    face: String
): Boolean? = try {
    mCoreInfo.login(appToken, companyId, account, name, face)
    // Runs only after login returns; if it throws, result is null though login already happened.
    mTopicServe.postMessageEvent()
    true
} catch (e: Exception) {
    Timber.e(e)
    null
}
