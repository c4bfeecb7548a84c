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
 * Builds the service and token on inlineImpl, but takes the account, company id, session check and
 * save from outerImpl.
 */
internal class CreateTopicTryMessageServeWithToken(val  inlineImpl: MessageImpl, val outerImpl:MessageImpl, val receivers: List<String>) {
    suspend fun invoke() : Topic? {
        try {
            // Without an IM address no service can be built, so callers get null.
            if (inlineImpl.mCoreInfo.imUrl.isEmpty()) {
                return null
            }
            if (inlineImpl.mMessageServe == null || inlineImpl.mWsBaseUrl != inlineImpl.mCoreInfo.imUrl) {
                // Re-checked under the lock so concurrent callers build only one service. The two
                // locked blocks run one after another because the Mutex is not reentrant.
                inlineImpl.mMutex.withLock {
                    // A changed imUrl drops the cached service so it is rebuilt for the new address.
                    if (inlineImpl.mWsBaseUrl != inlineImpl.mCoreInfo.imUrl) {
                        inlineImpl.mMessageServe = null
                        inlineImpl.mWsBaseUrl = inlineImpl.mCoreInfo.imUrl
                    }
                    if (inlineImpl.mWsBaseUrl.isNotEmpty() && inlineImpl.mMessageServe == null) {
                        val client = RetrofitFactory.createOkHttpClient(false, 2)
                            .addInterceptor(MessageHttpHeaderInterceptor(inlineImpl.mCoreInfo))
                        val retrofit: Retrofit = Retrofit.Builder()
                            .baseUrl(inlineImpl.mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(client.build()).build()
                        inlineImpl.mMessageServe = retrofit.create(MessageServe::class.java)
                        Timber.i("getMessageServe create " + (inlineImpl.mMessageServe))
                    }
                }
            }

            if (inlineImpl.mCoreInfo.token.isEmpty()) {
                //这里只注册一次，tryRegister方法可能会被多个线程调用
                inlineImpl.mMutex.withLock {
                    // Re-read after taking the lock so a caller that waited does not register a
                    // second time.
                    if (inlineImpl.mCoreInfo.token.isEmpty()) {
                        Timber.i(
                            "tryRegister "
                                    + inlineImpl.mCoreInfo.appKey + ", "
                                    + inlineImpl.mCoreInfo.account + ","
                                    + inlineImpl.mCoreInfo.deviceUuid + ","
                                    + inlineImpl.mCoreInfo.face + " "
                        )
                        // A failed or unsuccessful register stores no token, and createTopic below
                        // still runs.
                        val result: Result<String>? = inlineImpl.mMessageServe?.register(
                            inlineImpl.mCoreInfo.appKey,
                            inlineImpl.mCoreInfo.account,
                            inlineImpl.mCoreInfo.deviceUuid,
                            inlineImpl.mCoreInfo.face
                        )?.checkOauth(inlineImpl.mCoreServe)
                        if (result != null && result.success) {
                            val  token:String? = result.obj
                            if (token != null) {
                                inlineImpl.mCoreInfo.putToken(token)
                            }
                        }
                    }
                }
            }
            val service: MessageServe? = inlineImpl.mMessageServe
            if (service == null) {
                return null
            }
            // Taken before the request so the time passed to save precedes the round trip.
            val now = System.currentTimeMillis()
            val result: Result<Topic> = service.createTopic(
                outerImpl.mCoreInfo.account,
                JSON.toJson(receivers),
                outerImpl.mCoreInfo.companyId)
                .checkOauth(outerImpl.mCoreServe)
            return result.obj?.let { outerImpl.save(it, now) }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }}
