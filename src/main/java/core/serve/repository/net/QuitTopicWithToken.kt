/*
 * Asks the message server to remove an account from a topic and returns the server's answer, or
 * null when no request could be made. The shared service in mMessageServe is built lazily under
 * mMutex and rebuilt whenever mCoreInfo.imUrl differs from the cached mWsBaseUrl. After that, a
 * missing token is fetched through register. The service must exist first because registration
 * goes through it.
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

/**
 * 退出群组
 */
suspend fun MessageImpl.quitTopicWithToken(id: Long, self: MessageImpl): Boolean? {
    // Any exception from building the service, registering or the request is logged in the catch
    // below, and the function then returns null.
    try {
        //没有登陆
        if (mCoreInfo.imUrl.isEmpty()) return null

        //创建全局一个消息服务器对象
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            // The condition is checked again inside the lock, so callers racing past the outer
            // test build only one service.
            mMutex.withLock {
                //地址和url不一至,重新创建消息服务引用
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                //地址有效，服务为空，那么创建服务引用
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    // create retrofit services
                    val okHttpClient =
                        RetrofitFactory.createOkHttpClient(false, 2)
                    //增加网络请求拦截器
                    okHttpClient.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    mMessageServe = Retrofit
                        .Builder()
                        .baseUrl(mWsBaseUrl.toHttpUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(okHttpClient.build())
                        .build()
                        .create(MessageServe::class.java)

                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }

        //没有凭证，重新注册一下。
        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                // The token is re-tested after taking the lock, so only the first waiting caller
                // registers. A failed result or a null obj leaves the token empty, so the next
                // call tries again.
                if (mCoreInfo.token.isEmpty()) {
                    //注册
                    Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                    mMessageServe?.register(
                        appKey = mCoreInfo.appKey,
                        username = mCoreInfo.account,
                        deviceId = mCoreInfo.deviceUuid,
                        face = mCoreInfo.face
                    )
                        ?.checkOauth(mCoreServe)
                        ?.takeIf {
                            it.success
                        }?.run {
                            obj?.also { token ->
                                mCoreInfo.putToken(token)
                            }
                        }
                }
            }
        }

        // The account and core serve come from self, not from the receiver, and a null service
        // yields null.
        return mMessageServe?.quitTopic(id, self.mCoreInfo.account)?.let { it.checkOauth(self.mCoreServe).obj }

    } catch (ex: Exception) {
        Timber.e(ex)
    }

    return null
}
