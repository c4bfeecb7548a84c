/*
 * Sends a kick-out request for topicId to the message server and returns its success flag, or null
 * when imUrl is empty, no service exists or an exception is thrown. It first lazily builds the
 * shared Retrofit service under mMutex, rebuilding it whenever imUrl has changed. It then
 * registers for a token if none is stored, and finally sends the request with the owner's account,
 * companyId and the joined id list.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.toJoinString
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

private suspend fun  MessageImpl.kickOutTopicWithToken(topicId: Long, owner: MessageImpl, list: List<Long>): Boolean? = try {
    if (mCoreInfo.imUrl.isNullOrEmpty()) null else {
        // Unlocked fast-path check; the rechecks inside the lock make concurrent callers build
        // only one service.
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            mMutex.withLock {
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    mMessageServe = RetrofitFactory.createOkHttpClient(false, 2).apply {
                        addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    }.let {  builder->
                        Retrofit.Builder().baseUrl(mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(builder.build()).build()
                    }.create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }
        // A failed or unsuccessful register leaves the token empty, but the kick request below is
        // still sent.
        if(mCoreInfo.token.isNullOrEmpty()){
            mMutex.withLock {
                // another caller may have registered while this one waited for the lock
                if (mCoreInfo.token.isNullOrEmpty()) {
                    Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                    mMessageServe?.register(mCoreInfo.appKey, mCoreInfo.account, mCoreInfo.deviceUuid, mCoreInfo.face)?.checkOauth(mCoreServe)?.takeIf { it.success }?.let { res ->
                        res.obj?.let { token -> mCoreInfo.putToken(token)  }
                    }
                }
            }
        }
        // Registration used this instance's mCoreServe and mCoreInfo, while this request checks
        // auth through the owner's.
        mMessageServe?.kickOutTopic(topicId,owner.mCoreInfo.account,list.toJoinString(), owner.mCoreInfo.companyId)?.checkOauth(owner.mCoreServe)?.success
    }
} catch (ex: Exception){
    // Any exception, such as toHttpUrl rejecting a malformed imUrl, is logged and turned into
    // null.
    Timber.e(ex)
    null
}
