/*
 * Fetches one topic from the message server and saves it, at most once per second for each topic.
 * It uses the same lazy service setup and token registration as the quit call: mMessageServe is
 * rebuilt under mMutex when mCoreInfo.imUrl changes, and then a missing token is obtained through
 * register. Only after both steps does it read the topic's last sync time and ask for changes
 * since then.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * 刷新群组信息
 */
suspend fun MessageImpl.refreshTopicByIdWithToken(id: Long, self: MessageImpl) {
    try {
        //没有登陆
        if (mCoreInfo.imUrl.isEmpty()) return

        //创建全局一个消息服务器对象
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            mMutex.withLock {
                //地址和url不一至,重新创建消息服务引用
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    // Clearing the service forces it to be rebuilt below against the new base URL.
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
                // The token is re-checked under the lock, so concurrent refreshes register only
                // once. If registration fails, the token stays empty and the fetch below still
                // runs.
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

        mMessageServe?.also {
            val now = System.currentTimeMillis()
            // A topic with no stored sync time reads as 0, so the throttle check below lets its
            // first fetch through.
            val last = DbCore.daoTopic.queryLastSyncTimeById(id) ?: 0L
            //小于1秒，取消此次请求
            if ((now - last) <= 1000) {
                // Because also is inline, this return leaves the whole function, not just the
                // lambda.
                return
            }
            val result = it.getTopic(id, last)
            // The topic is saved with now, which was taken before the request, as its new sync
            // time. A null obj saves nothing.
            result.obj?.also { topic -> self.save(topic, now) }

        }
    } catch (ex: Exception) {
        // Errors are logged and swallowed, so the caller gets no signal that the refresh failed.
        Timber.e(ex)
    }
}
