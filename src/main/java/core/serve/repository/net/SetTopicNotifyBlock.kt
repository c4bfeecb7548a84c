/*
 * Turns a topic's notification setting on or off on the message server, then saves it to the local
 * topic table only if the server accepts it. The function returns null when the topic is missing,
 * the IM address is not synced yet, no service exists, or an exception is thrown. Otherwise it
 * returns the server's success flag. The shared mutex in impl guards both the lazy building of the
 * Retrofit service and the token registration, so concurrent callers create and register at most
 * once.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * 专用于设置是否接受通知的操作
 */
internal suspend fun setTopicNotifyBlock(topicId: Long, enable: Boolean, impl: MessageImpl): Boolean? {
    val daoTopic = DbCore.daoTopic
    val topic = daoTopic.queryById(topicId) ?: return null
    // This change is only in memory for now. It is written to the database only after the server
    // confirms it.
    topic.onNotify = if (enable) 1 else 0
    return withContext(Dispatchers.IO) {
        try {
            if (impl.mCoreInfo.imUrl.isEmpty()) {
                //还没有同步IM地址，等待同步完成才能操作
                return@withContext null
            }
            // A changed imUrl also forces a rebuild, so requests never go to a stale base URL.
            if (impl.mMessageServe == null || impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                //还没有创建服务，创建服务再做
                impl.mMutex.withLock {
                    //检查是否需要创建
                    if (impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                        impl.mMessageServe = null
                        impl.mWsBaseUrl = impl.mCoreInfo.imUrl
                    }
                    // After the lock is taken, the service is rebuilt only if it is still missing.
                    // This avoids a duplicate client when another coroutine has already built one.
                    if (impl.mWsBaseUrl.isNotEmpty() && impl.mMessageServe == null) {
                        //创建Client
                        val mClientBuilder = RetrofitFactory.createOkHttpClient(false, 2)
                        mClientBuilder.addInterceptor(MessageHttpHeaderInterceptor(impl.mCoreInfo))
                        //创建Retrofit
                        impl.mMessageServe = Retrofit.Builder()
                            .baseUrl(impl.mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(mClientBuilder.build())
                            .build()
                            .create(MessageServe::class.java)
                        Timber.i("getMessageServe create ${impl.mMessageServe}")
                    }
                }
            }
            //检测是否有登录
            if (impl.mCoreInfo.token.isEmpty()) {
                //尝试登录
                impl.mMutex.withLock {
                    // 加锁后再次检查，其他协程可能已完成登录
                    if (impl.mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${impl.mCoreInfo.appKey}, ${impl.mCoreInfo.account},${impl.mCoreInfo.deviceUuid},${impl.mCoreInfo.face} ")
                        // If the service is null, or registration does not succeed, the token
                        // stays empty. The request below is still sent.
                        impl.mMessageServe?.let { serve ->
                            serve.register(impl.mCoreInfo.appKey, impl.mCoreInfo.account, impl.mCoreInfo.deviceUuid, impl.mCoreInfo.face)
                                ?.checkOauth(impl.mCoreServe)?.takeIf { it.success }?.let { result ->
                                    result.obj?.let { token ->
                                        impl.mCoreInfo.putToken(token)
                                    }
                                }
                        }
                    }
                }
            }
            val serve = impl.mMessageServe ?: return@withContext null
            val account = impl.mCoreInfo.account
            // The current fixTop and reserved values are sent along with onNotify. On success the
            // whole topic row is inserted again, which keeps the local copy in step with the
            // server.
            return@withContext serve
                .disposableSettingTopicUser(topicId, account, topic.onNotify, topic.fixTop, topic.reserved)
                .checkOauth(impl.mCoreServe)
                .success.also { result ->
                    if (result) {
                        daoTopic.insert(topic)
                    }
                }
        } catch (e: Exception) {
            // Any failure leaves the stored topic untouched.
            Timber.e(e)
            return@withContext null
        }
    }
}
