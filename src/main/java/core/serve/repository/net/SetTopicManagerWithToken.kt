/*
 * Asks the message server to make the given username manager of a topic on behalf of owner, then
 * refreshes that topic locally. Before the request it lazily builds the Retrofit MessageServe for
 * the current imUrl and, if no token is stored, registers to obtain one, both under mMutex with
 * checks repeated after locking. Returns null when imUrl is empty, no service exists or anything
 * throws, false when the server reports failure, and true after success.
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

internal suspend fun MessageImpl.setTopicManagerWithToken(
    topicId: Long,
    username: String,
    owner: MessageImpl
): Boolean? {
    return try {
        if (mCoreInfo.imUrl.isEmpty()) {
            return null
        }
        // 初始化
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            // The outer check runs without the lock, so the inner checks repeat it to let only one
            // coroutine rebuild the service; a changed imUrl discards the old service first.
            mMutex.withLock {
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    val okHttpClientBuilder =
                        RetrofitFactory.createOkHttpClient(false, 2)
                    okHttpClientBuilder.addInterceptor(
                        MessageHttpHeaderInterceptor(mCoreInfo)
                    )
                    mMessageServe = Retrofit.Builder()
                        .baseUrl(mWsBaseUrl.toHttpUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(okHttpClientBuilder.build())
                        .build()
                        .create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }
        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                // Re-checked after locking so concurrent callers register only once; a register
                // response that is not successful or has no obj stores no token.
                if (mCoreInfo.token.isEmpty()) {
                    // 调用服务器接口
                    Timber.i(
                        "tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account}," +
                                "${mCoreInfo.deviceUuid}," +
                                "${mCoreInfo.face} "
                    )
                    mMessageServe?.register(
                        appKey = mCoreInfo.appKey,
                        username = mCoreInfo.account,
                        deviceId = mCoreInfo.deviceUuid,
                        face = mCoreInfo.face
                    )
                        ?.checkOauth(mCoreServe)?.takeIf {
                            it.success
                        }?.obj?.let {
                            mCoreInfo.putToken(it)
                        }
                }
            }
        }
        val serve = mMessageServe ?: return null
        val success = serve.changeManager(
            topicId = topicId,
            username = owner.mCoreInfo.account,
            changeManager = username,
            companyId = owner.mCoreInfo.companyId
        ).success
        // A failed change skips the topic refresh below.
        if (!success) return false
        // 更新数据操作
        val time = System.currentTimeMillis()
        // 获取主题信息
        serve.getTopic(topicId, 0L)
            .checkOauth(owner.mCoreServe).obj?.let {
                // The topic is saved through owner, not this instance, stamped with the time read
                // before the request.
                owner.save(it, time)
            }
        success
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
