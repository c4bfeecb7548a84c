/*
 * Renames a group on the message server and copies the new name into the local topic store. The
 * Retrofit service is built lazily under mMutex and is reset whenever the IM url changes. If no
 * token is stored, the code registers to get one, and only then makes the rename call. Any
 * exception is logged and turned into null, so null covers both "not attempted" and "failed".
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.IDaoTopic
import core.serve.vo.Topic
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

internal suspend fun MessageImpl.setTopicNameIo(
    oldTopic: Topic,
    groupId: Long,
    name: String,
    daoTopic: IDaoTopic
): Boolean? {
    return try {
        // An empty IM url means there is no server to call, so the result is null rather than
        // false.
        if (mCoreInfo.imUrl.isEmpty()) {
            return null
        }
        // Build the message service lazily, rebuilding it when the IM url changed
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            mMutex.withLock {
                // This is checked again inside the lock so that a coroutine that was waiting does
                // not throw away a service another coroutine just built for the same url.
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }

                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    val okHttpClient = RetrofitFactory.createOkHttpClient(false, 2)
                    okHttpClient.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    mMessageServe = Retrofit.Builder().baseUrl(mWsBaseUrl.toHttpUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(okHttpClient.build())
                        .build()
                        .create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }

        // Register first to obtain a token when none is stored yet
        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                // This is checked again under the lock so that only one coroutine registers when
                // several find the token empty.
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i(
                        "tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} "
                    )
                    mMessageServe?.register(
                        mCoreInfo.appKey,
                        mCoreInfo.account,
                        mCoreInfo.deviceUuid,
                        mCoreInfo.face,
                    )?.let {
                        it.checkOauth(mCoreServe)
                    }?.apply {
                        if (this.success) {
                            this.obj?.let { mCoreInfo.putToken(it) }
                        }
                    }
                }
            }
        }
        // The result is null when the service or the response is missing, and otherwise it is the
        // server's success flag; the topic is saved locally only when that flag is true.
        mMessageServe?.setGroupName(groupId, name, mCoreInfo.companyId, mCoreInfo.account)
            ?.checkOauth(mCoreServe)?.success?.apply {
                if (this) {
                    oldTopic.name = name
                    daoTopic.insert(oldTopic)
                }
            }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
