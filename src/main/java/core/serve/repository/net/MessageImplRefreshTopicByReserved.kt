/*
 * Refreshes the saved topics for the current account from the message server. It returns true when
 * a service was available and null otherwise. Before fetching, it makes sure a MessageServe exists
 * for the current imUrl, and rebuilds it under mMutex whenever the URL has changed. If no token is
 * stored, it then registers under the same mutex. Both lazy steps recheck their condition inside
 * the lock, so concurrent callers build the service and register only once.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

suspend fun MessageImpl.refreshTopicByReservedWithToken(): Boolean? {
    try {
        if (mCoreInfo.imUrl.isEmpty())
            return null

        // The unlocked check is only a fast path; the condition is checked again inside the lock
        // because another coroutine may have rebuilt the service while this one waited.
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            mMutex.withLock {
                // Clearing the service when the URL has changed forces the block below to build a
                // new one against the new base URL.
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {//按基础地址创建消息服务
                    val okHttpBuilder = RetrofitFactory.createOkHttpClient(false, 2)
                    okHttpBuilder.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    mMessageServe = Retrofit.Builder()
                        .baseUrl(mWsBaseUrl.toHttpUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(okHttpBuilder.build())
                        .build()
                        .create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }

        //注册
        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i(
                        "tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account}," +
                                "${mCoreInfo.deviceUuid},${mCoreInfo.face} "
                    )
                    // The token is stored only when the response passes checkOauth, reports
                    // success and has a non-null obj; otherwise the token stays empty and the next
                    // call tries again.
                    mMessageServe?.register(
                        mCoreInfo.appKey, mCoreInfo.account,
                        mCoreInfo.deviceUuid,
                        mCoreInfo.face
                    )?.checkOauth(mCoreServe)?.run {
                        if (success) {
                            val token = obj
                            if (token != null) {
                                mCoreInfo.putToken(token)
                            }
                        }
                    }
                }
            }
        }

        mMessageServe?.run {
            // One timestamp is taken before the loop, so every topic from this refresh is saved
            // with the same time.
            val now = System.currentTimeMillis()
            getSavedTopics(mCoreInfo.account).run {
                obj?.run {
                    val topics = this
                    topics.forEach {
                        save(it, now)
                    }
                }
            }
            // True means a service existed and the request returned, even when the response
            // carried no topics.
            return true
        }
        return null

    } catch (e: Exception) {
        // Any exception, including a malformed imUrl rejected by toHttpUrl, is logged and turned
        // into null.
        Timber.e(e)
        return null
    }


}
