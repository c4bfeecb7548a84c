/*
 * Creates a topic for the given receivers on the message server and saves the returned topic
 * locally. invoke returns null when impl has no imUrl. Otherwise it builds a Retrofit MessageServe
 * for that URL under impl.mMutex if none is cached, then registers for a token under the same
 * mutex if none is stored. Finally it calls createTopic with owner's account and companyId and
 * saves the reply through owner. Any exception is logged and turned into null.
 */
package core.serve.repository.net

import core.common.JSON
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
 * Builds the service and token on impl, but takes the account, company id, session check and
 * save from owner.
 */
internal class CreateTopicTryMessageServeWithToken(val  impl: MessageImpl, val owner:MessageImpl, val receivers: List<String>) {
    suspend fun invoke() : Topic? {
        try {
            if (impl.mCoreInfo.imUrl.isEmpty()) {
                return null
            }
            // This unlocked check skips the mutex once a service exists for the current URL. The
            // same conditions are checked again inside the lock because another coroutine may have
            // rebuilt the service while this one waited.
            if (impl.mMessageServe == null || impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                impl.mMutex.withLock {
                    // A changed imUrl drops the cached service so it is rebuilt for the new address.
                    if (impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                        impl.mMessageServe = null
                        impl.mWsBaseUrl = impl.mCoreInfo.imUrl
                    }
                    // Building when a base URL is set and no service is cached means that
                    // concurrent callers share one service per URL.
                    if (impl.mWsBaseUrl.isNotEmpty() && impl.mMessageServe == null) {
                        val client = RetrofitFactory.createOkHttpClient(false, 2)
                            .addInterceptor(MessageHttpHeaderInterceptor(impl.mCoreInfo))
                        val retrofit: Retrofit = Retrofit.Builder()
                            .baseUrl(impl.mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(client.build()).build()
                        // The service is stored on impl, so every later call through impl reuses
                        // it until imUrl changes.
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
                        // If no service exists, the safe calls yield null and no token is stored.
                        // An unsuccessful result or a null obj also leaves the token empty, so the
                        // next invoke tries to register again.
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
            val service: MessageServe? = impl.mMessageServe
            // The service is read into a local once, so a reset by another caller after this point
            // cannot turn it null mid-request.
            if (service == null) {
                return null
            }
            // The time is taken before the request and passed to save with the topic.
            val now = System.currentTimeMillis()
            val result: Result<Topic> = service.createTopic(
                owner.mCoreInfo.account,
                JSON.toJson(receivers),
                owner.mCoreInfo.companyId)
                .checkOauth(owner.mCoreServe)
            // A reply without a topic returns null without saving. Otherwise the value from
            // owner.save is returned.
            return result.obj?.let { owner.save(it, now) }
        } catch (e: Exception) {
            // Failures from building the URL, the network or checkOauth end here, and the method
            // returns null.
            Timber.e(e)
        }
        return null
    }}
