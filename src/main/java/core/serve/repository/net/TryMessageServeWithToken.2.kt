package core.serve.repository.net

import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import core.serve.vo.Message
import core.serve.vo.SockDataPack
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * Returns true once a fetch pass ran, null when there is no URL or service or on any exception;
 * never false.
 */
internal suspend fun MessageImpl.tryMessageServeWithToken(): Boolean? {
    try {
        @Suppress("NullableBooleanElvis")
        if (!mCoreInfo.imUrl.isNotEmpty()) {
            return null
        }
        // Checked outside the lock so calls after the first skip locking; the lock guards the
        // rebuild.
        if (mMessageServe == null) {
            mMutex.withLock {
                // A changed base URL drops the cached service so it is rebuilt for the new
                // address.
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isEmpty() || mMessageServe != null) {
                } else {
                    val httpClient = RetrofitFactory.createOkHttpClient(false)
                    httpClient.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    mMessageServe = Retrofit.Builder()
                        .baseUrl(mWsBaseUrl.toHttpUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(httpClient.build())
                        .build()
                        .create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }

        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                // the token may have been obtained while waiting for the lock
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i(
                        "tryRegister ${mCoreInfo.appKey}, " +
                                "${mCoreInfo.account}," +
                                "${mCoreInfo.deviceUuid}," +
                                "${mCoreInfo.face} "
                    )

                    @Suppress("UNCHECKED_CAST")
                    val call =
                        mMessageServe?.register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(mCoreServe)

                    // The token is kept only on a successful reply that carries a non-null value.
                    call?.takeIf { it.success }?.let {
                        val obj = it.obj as String?
                        if (obj != null) {
                            mCoreInfo.putToken(obj)
                        }
                    }
                }
            }
        }

        val messageServe = mMessageServe
        if (messageServe == null) {
            return null
        }
        val pairs = mutableListOf<Message>()
        try {
            // keep fetching until no newer messages are returned
            while (true) {
                // Re-read every round so each request asks for messages after the ones just
                // inserted; 0 when nothing is stored yet.
                val lastMessageId = DbCore.daoMessage.getLastMessageId(mCoreInfo.account) ?: 0L
                Timber.i("lastMessageId ->$lastMessageId")
                val result = messageServe.getMessages(lastMessageId)

                val items = result.obj
                if (items != null) {
                    for (item in items) {
                        val pack: SockDataPack = JSON.fromJson(item, object : TypeToken<SockDataPack>() {}.type)
                        // A pack with ask 1 drops everything gathered this round, so the check
                        // below sees an empty list and the whole refresh ends without storing that
                        // round.
                        if (pack.ask == 1) {
                            pairs.clear()
                            break
                        }
                        val seq = pack.data

                        val message: Message = JSON.fromJson(seq, object : TypeToken<Message>() {}.type)

                        message.receiver = mCoreInfo.account
                        pairs.add(message)
                    }
                }

                // An empty round means no newer messages, which ends the loop.
                if (pairs.isEmpty()) {
                    break
                }
                pairs.forEach {
                    it.topicId?.let { id ->
                        getTopicById(id.toLong())
                    }
                    it.username = mCoreInfo.account
                }
                // Stored per round because the next request's starting id comes from the database.
                DbCore.daoMessage.insert(*pairs.toTypedArray())
                pairs.clear()
            }
        } catch (e: Exception) {
            // a failed fetch ends the refresh with the messages stored so far
        } finally {
            pairs.clear()
        }
        return true
    } catch (e: Exception) {
        Timber.e(e)
    }
    return null
}
