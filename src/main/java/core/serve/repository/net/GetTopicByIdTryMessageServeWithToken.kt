/*
 * Fetches one topic by id from the message server and saves it locally. invoke returns null when
 * impl has no imUrl. Otherwise it builds and caches a Retrofit MessageServe for that URL under
 * impl.mMutex, and registers for a token under the same mutex when none is stored. It then calls
 * getTopic, checks the reply with impl's mCoreServe and passes any returned topic to owner.save.
 * Exceptions are logged and yield null.
 */
package core.serve.repository.net

import core.common.network.Result
import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.vo.Topic
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * The service and token are cached on impl, while the fetched topic is saved through
 * owner.
 */
internal class GetTopicByIdTryMessageServeWithToken(val  impl: MessageImpl, val topicId:Long ,val owner:MessageImpl) {
    suspend fun invoke() : Topic? {
        try {
            if (impl.mCoreInfo.imUrl.isEmpty()) {
                return null
            }
            // This unlocked check skips the mutex on the usual path. It is repeated inside the
            // lock because another coroutine may have changed the service while this one waited.
            if (impl.mMessageServe == null || impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                impl.mMutex.withLock {
                    // A changed imUrl resets the base URL and drops the cached service.
                    if (impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                        impl.mMessageServe = null
                        impl.mWsBaseUrl = impl.mCoreInfo.imUrl
                    }
                    // This condition makes concurrent callers share a single service for each URL.
                    if (impl.mWsBaseUrl.isNotEmpty() && impl.mMessageServe == null) {
                        val client = RetrofitFactory.createOkHttpClient(false, 2)
                            .addInterceptor(MessageHttpHeaderInterceptor(impl.mCoreInfo))
                        val retrofit: Retrofit = Retrofit.Builder()
                            .baseUrl(impl.mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(client.build()).build()
                        impl.mMessageServe = retrofit.create(MessageServe::class.java)
                        Timber.i("getMessageServe create " + (impl.mMessageServe))
                    }
                }
            }

            if (impl.mCoreInfo.token.isEmpty()) {
                //这里只注册一次，tryRegister方法可能会被多个线程调用
                impl.mMutex.withLock {
                    if (impl.mCoreInfo.token.isEmpty()) {
                        Timber.i(
                            "tryRegister "
                                    + impl.mCoreInfo.appKey + ", "
                                    + impl.mCoreInfo.account + ","
                                    + impl.mCoreInfo.deviceUuid + ","
                                    + impl.mCoreInfo.face + " "
                        )
                        // A missing service or a failed or empty reply leaves the token empty, so
                        // a later invoke attempts registration again.
                        val result: Result<String>? = impl.mMessageServe?.register(
                            impl.mCoreInfo.appKey,
                            impl.mCoreInfo.account,
                            impl.mCoreInfo.deviceUuid,
                            impl.mCoreInfo.face
                        )?.checkOauth(impl.mCoreServe)
                        if (result != null && result.success) {
                            val  token:String? = result.obj
                            if (token != null) {
                                impl.mCoreInfo.putToken(token)
                            }
                        }
                    }
                }
            }
            // A local copy keeps the request on one service even if another caller resets
            // impl.mMessageServe.
            val service: MessageServe? = impl.mMessageServe
            if (service == null) {
                return null
            }
            // The time is captured before the request and stored with the topic by save.
            val now = System.currentTimeMillis()
            val result: Result<Topic> = service.getTopic(topicId, 0).checkOauth(impl.mCoreServe)
            // A reply with no topic returns null without calling save.
            return result.obj?.let { owner.save(it, now)}
        } catch (e: Exception) {
            // Any exception from the URL, the network or checkOauth is logged here, and the method
            // returns null.
            Timber.e(e)
        }
        return null
    }}
