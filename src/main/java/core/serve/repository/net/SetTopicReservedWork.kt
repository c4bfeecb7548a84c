/*
 * Pushes one topic's notify, pin and reserved settings to the message server and stores the topic
 * locally only after the server accepts them. The shared MessageImpl supplies the Retrofit
 * service, its base URL, the mutex and core info; the service is rebuilt when the IM URL changes,
 * and a token is registered first if none is stored. The result is true on acceptance, false on
 * rejection and null when no service exists or anything throws.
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

/**
 * 确保消息服务与 token 可用后，将话题设置同步到服务端，成功后写入本地
 *
 * @property topic Topic 话题实体类
 * @property impl MessageImpl
 * @property dao IDaoTopic
 */
internal class SetTopicReservedWork(
    private val impl: MessageImpl, private val topicId: Long, private val topic: Topic, private val dao: IDaoTopic
) {
    suspend operator fun invoke(): Boolean? {
        try {
            with(impl) {
                // Without an IM URL no service can be built, so the call yields null.
                if (mCoreInfo.imUrl.isEmpty()) return null
                // Checked before locking to skip the mutex in the common case, then rechecked
                // inside so concurrent callers reset and build the service only once.
                if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
                    mMutex.withLock {
                        if (mWsBaseUrl != mCoreInfo.imUrl) {
                            mMessageServe = null
                            mWsBaseUrl = mCoreInfo.imUrl
                        }
                        if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                            val builder = RetrofitFactory.createOkHttpClient(false)
                            builder.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                            mMessageServe = Retrofit.Builder()
                                .baseUrl(mWsBaseUrl.toHttpUrl())
                                .addConverterFactory(GsonConverterFactory.create())
                                .addCallAdapterFactory(ResultCallAdapterFactory())
                                .client(builder.build())
                                .build()
                                .create(MessageServe::class.java)
                            Timber.i("getMessageServe create $mMessageServe")
                        }
                    }
                }
                // Same double check as above, so only one caller registers while others wait and
                // then see the stored token.
                if (mCoreInfo.token.isEmpty()) {
                    mMutex.withLock {
                        if (mCoreInfo.token.isEmpty()) {
                            Timber.i(
                                "tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} "
                            )
                            mMessageServe?.register(
                                mCoreInfo.appKey, mCoreInfo.account, mCoreInfo.deviceUuid, mCoreInfo.face
                            )?.checkOauth(mCoreServe)?.run {
                                // The token is saved only when the response succeeds and carries a
                                // value; otherwise the settings call below still runs without it.
                                if (success) obj?.run { mCoreInfo.putToken(this) }
                            }
                        }
                    }
                }
                // Null only if no service could be created, for example when the URL was emptied
                // before the lock.
                val serve = mMessageServe ?: return null
                val result =
                    serve.disposableSettingTopicUser(
                        topicId,
                        mCoreInfo.account,
                        topic.onNotify,
                        topic.fixTop,
                        topic.reserved
                    ).checkOauth(
                        mCoreServe
                    )
                // A rejected update leaves the stored topic untouched, although the reserved flag
                // on the passed topic object was already changed.
                return if (result.success) {
                    dao.insert(topic)
                    true
                } else false
            }
        } catch (err: Exception) {
            // Any failure, including network errors, is logged and reported as null, not false.
            Timber.e(err)
            return null
        }
    }
}
