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
 * Returns null when there is no IM URL, no service, or an exception is thrown, and false when the
 * server reports failure.
 */
private suspend fun MessageImpl.loadTopicWithToken(topicId: Long, owner: MessageImpl): Boolean?{
    try {
        if (mCoreInfo.imUrl.isNullOrEmpty()) return null
        if (mMessageServe ==null || mWsBaseUrl != mCoreInfo.imUrl) {
            // The lock is taken only while no service exists or the URL changed. Inside it, a URL
            // change drops the old service and a new client is built for the current imUrl.
            mMutex.withLock {
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    mMessageServe = RetrofitFactory.createOkHttpClient(false, 2).apply {
                        addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    }.let { builder ->
                        Retrofit.Builder().baseUrl(mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(builder.build()).build()
                    }.create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }
        if(mCoreInfo.token.isNullOrEmpty()){
            mMutex.withLock {
                // another caller may have registered while this one waited for the lock
                if (mCoreInfo.token.isNullOrEmpty()) {
                    Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                    // A token is stored only from a successful reply with a non-null obj.
                    // Otherwise the token stays empty and the request below still runs.
                    mMessageServe?.register(mCoreInfo.appKey, mCoreInfo.account, mCoreInfo.deviceUuid, mCoreInfo.face)?.checkOauth(mCoreServe)?.takeIf { it.success }?.let { res ->
                        res.obj?.let { token -> mCoreInfo.putToken(token)  }
                    }
                }
            }
        }
        // time taken before the request is sent
        val requestTime = System.currentTimeMillis()
        // The item is saved through owner only on success, stamped with requestTime.
        return mMessageServe?.getTopic(topicId,0)?.checkOauth(owner.mCoreServe)?.apply {
            takeIf { it.success }?.obj?.let { item ->
                owner.save(item, requestTime)
            }
        }?.success
    } catch (ex:Exception){
        Timber.e(ex)
    }
    return null
}
