/*
 * Sends a topic's onNotify, fixTop and reserved settings for the current account to the message
 * server, and on success stores the topic through IDaoTopic. It first ensures a MessageServe for
 * the current imUrl and a registration token. It does this with the same mutex-guarded,
 * double-checked steps as refreshTopicByReservedWithToken. The result is the server's success
 * flag. It is null when imUrl is empty, no service exists, the call yields no response, or an
 * exception is logged.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.IDaoTopic
import core.serve.vo.Topic
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

suspend fun MessageImpl.setTopicFixTopWithToken(
    topicId: Long,
    topic: Topic,
    dao: IDaoTopic
): Boolean? {
    try {
        // An empty imUrl returns null before any lock is taken or any service is built.
        if (mCoreInfo.imUrl.isEmpty())
            return null

        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            mMutex.withLock {
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {//按基础地址创建消息服务
                    val okHttpBuilder = RetrofitFactory.createOkHttpClient(false, 2)
                    okHttpBuilder.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    mMessageServe = Retrofit.Builder()
                        .baseUrl(mWsBaseUrl.toHttpUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(okHttpBuilder.build())
                        .build()
                        .create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }

        //注册
        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i(
                        "tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account}," +
                                "${mCoreInfo.deviceUuid},${mCoreInfo.face} "
                    )
                    // A failed registration does not stop the function: the settings call below
                    // still runs even if no token was obtained.
                    mMessageServe?.register(
                        mCoreInfo.appKey, mCoreInfo.account,
                        mCoreInfo.deviceUuid,
                        mCoreInfo.face
                    )?.checkOauth(mCoreServe)?.run {
                        if (success) {
                            val token = obj
                            if (token != null) {
                                mCoreInfo.putToken(token)
                            }
                        }
                    }
                }
            }
        }

        // The local database is written only after checkOauth passes and the server reports
        // success, so a failed call leaves the stored topic unchanged.
        return mMessageServe?.disposableSettingTopicUser(
            topicId,
            mCoreInfo.account,
            topic.onNotify,
            topic.fixTop,
            topic.reserved
        )?.checkOauth(mCoreServe)?.run {
            //保存话题设置到本地数据库
            if (success) {
                dao.insert(topic)
            }
            success
        }

    } catch (e: Exception) {
        Timber.e(e)
        return null
    }


}

/**
 * Takes dao first and topicId last, and passes them on in the order setTopicFixTopWithToken
 * expects; its result is the same nullable success flag.
 */
internal suspend fun MessageImpl.fixTopBlock(dao: IDaoTopic, topic: Topic, topicId: Long) =
    setTopicFixTopWithToken(topicId, topic, dao)
