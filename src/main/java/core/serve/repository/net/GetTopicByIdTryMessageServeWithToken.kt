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
 * The service and token are cached on inlineImpl, while the fetched topic is saved through
 * outerImpl.
 */
internal class GetTopicByIdTryMessageServeWithToken(val  inlineImpl: MessageImpl, val topicId:Long ,val outerImpl:MessageImpl) {
    suspend fun invoke() : Topic? {
        try {
            if (inlineImpl.mCoreInfo.imUrl.isEmpty()) {
                return null
            }
            if (inlineImpl.mMessageServe == null || inlineImpl.mWsBaseUrl != inlineImpl.mCoreInfo.imUrl) {
                // Same double-checked build as the outer null test. Only the first caller to take
                // the lock creates the service.
                inlineImpl.mMutex.withLock {
                    // A changed imUrl resets the base URL and drops the cached service.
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
                    // Checked again inside the lock so concurrent callers register at most once.
                    if (inlineImpl.mCoreInfo.token.isEmpty()) {
                        Timber.i(
                            "tryRegister "
                                    + inlineImpl.mCoreInfo.appKey + ", "
                                    + inlineImpl.mCoreInfo.account + ","
                                    + inlineImpl.mCoreInfo.deviceUuid + ","
                                    + inlineImpl.mCoreInfo.face + " "
                        )
                        // Yields null when there is no service, and nothing is stored unless the
                        // result succeeded and carried a token.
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
            // Captured before getTopic so save gets the time the fetch began.
            val now = System.currentTimeMillis()
            val result: Result<Topic> = service.getTopic(topicId, 0).checkOauth(inlineImpl.mCoreServe)
            return result.obj?.let { outerImpl.save(it, now)}
        } catch (e: Exception) {
            // Any exception, including a network failure, is logged and turns into null.
            Timber.e(e)
        }
        return null
    }}
