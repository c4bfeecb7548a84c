/*
 * Builds the Retrofit MessageServe for the current imUrl when needed, registers once to get a
 * token when none is stored, and in pullMessages copies newer server messages into the local
 * database. Both functions use the same setup: an unlocked check, then a recheck under mMutex, so
 * concurrent callers build the client and register only once. A changed imUrl drops the cached
 * service so it is rebuilt for the new base URL. mMessageServe, mWsBaseUrl and the token are
 * shared MessageImpl state, and these functions change them only while holding the lock.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.repository.db.DbCore
import core.serve.vo.Message
import core.serve.vo.SockDataPack

//如果没有token则需要进行创建
suspend fun MessageImpl.tryMessageServeWithToken(impl: MessageImpl):String?
{
    // Any exception from URL parsing, client creation or registration is logged and turned into a
    // null result.
    try {
        // With no IM URL nothing can be built, so null is returned before the lock is taken.
        if (this.mCoreInfo.imUrl.isEmpty()) return null

        // This unlocked check skips the mutex once a service exists for the current URL. The block
        // below rechecks both conditions because another coroutine may have built the service
        // while this one waited.
        if (null == this.mMessageServe || this.mWsBaseUrl != this.mCoreInfo.imUrl)
        {
            this.mMutex.withLock()
            {
                if(this.mWsBaseUrl!=this.mCoreInfo.imUrl)
                {
                    this.mMessageServe=null//代码地址变更了，重新赋值
                    this.mWsBaseUrl = this.mCoreInfo.imUrl
                }
                // 只根据域名创建示例啊
                if (this.mWsBaseUrl.isNotEmpty() && null == this.mMessageServe) {
                    val okBuilder: OkHttpClient.Builder = RetrofitFactory.createOkHttpClient(false, 2)
                    okBuilder.addInterceptor(MessageHttpHeaderInterceptor(this.mCoreInfo))
                    // toHttpUrl throws on a malformed URL, which lands in the catch and yields
                    // null.
                    val url = mWsBaseUrl.toHttpUrl()
                    this.mMessageServe = Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(okBuilder.build()).build().create(MessageServe::class.java)
                    Timber.i("getMessageServe create ${this.mMessageServe}")
                }
            }
        }

        if(this.mCoreInfo.token.isEmpty())
        { //注册一下，后面就不需要了
            this.mMutex.withLock {
                // The token is checked again because a coroutine that held the lock earlier may
                // already have stored one.
                if(this.mCoreInfo.token.isEmpty())
                {
                    Timber.i("tryRegister ${this.mCoreInfo.appKey}, ${this.mCoreInfo.account},${this.mCoreInfo.deviceUuid},${this.mCoreInfo.face} ")
                    this.mMessageServe?.register(appKey = this.mCoreInfo.appKey, username = this.mCoreInfo.account,deviceId =  this.mCoreInfo.deviceUuid,face =  this.mCoreInfo.face)
                        ?.checkOauth(this.mCoreServe)?.let {
                            // A failed or unsuccessful response leaves the token empty, so the
                            // next call tries to register again.
                            if(it.success)
                            {
                                it.obj?.let {
                                    this.mCoreInfo.putToken(it)
                                }
                            }
                        }
                }
            }
        }

        // A stored token is not enough: without a service the caller gets null.
        if (null == this.mMessageServe) return null    //无法创建Retrofit
        // This can still be an empty string when registration did not succeed, which differs from
        // the null returned when the URL or service is missing.
        return impl.mCoreInfo.token
    }
    catch (e:Exception)
    {
        Timber.e(e)
        return null
    }
}

/**
 * Pulls the messages newer than the last stored one (getMessages) into the database.
 * Returns true once a fetch pass ran, null when there is no URL or service or on any exception;
 * never false.
 */
internal suspend fun MessageImpl.pullMessages(): Boolean? {
    try {
        if (mCoreInfo.imUrl.isEmpty()) {
            return null
        }
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            mMutex.withLock {
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    // Unlike tryMessageServeWithToken, this passes no second argument to
                    // createOkHttpClient.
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

                    val call =
                        mMessageServe?.register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(mCoreServe)

                    // A token is stored only when the response is successful and its obj is
                    // non-null.
                    call?.takeIf { it.success }?.let {
                        val obj = it.obj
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
        // The batch buffer is reused across passes and cleared after each insert, so it only ever
        // holds one response's messages.
        val messages = mutableListOf<Message>()
        try {
            // keep fetching until no newer messages are returned
            while (true) {
                // This is read fresh on each pass because the insert at the end moves the cursor,
                // so the next request asks for messages after the newest stored one. With no
                // stored message for this account, the fetch starts from 0.
                val lastMessageId = DbCore.daoMessage.getLastMessageId(mCoreInfo.account) ?: 0L
                Timber.i("lastMessageId ->$lastMessageId")
                val result = messageServe.getMessages(lastMessageId)

                val items = result.obj
                if (items != null) {
                    for (item in items) {
                        // Each item is a SockDataPack whose data field holds a Message as JSON, so
                        // each item is parsed twice.
                        val pack: SockDataPack = JSON.fromJson(item, object : TypeToken<SockDataPack>() {}.type)
                        // A pack with ask equal to 1 discards the whole batch and ends the pull.
                        // For items [A, B, ask=1], A and B are cleared, the empty check below
                        // breaks the outer loop, and nothing from that response is stored.
                        if (pack.ask == 1) {
                            messages.clear()
                            break
                        }
                        val seq = pack.data

                        val message: Message = JSON.fromJson(seq, object : TypeToken<Message>() {}.type)

                        message.receiver = mCoreInfo.account
                        messages.add(message)
                    }
                }

                // A null or empty obj also ends the loop here.
                if (messages.isEmpty()) {
                    break
                }
                // getTopicById is called for every message that has a topicId, before the batch is
                // inserted.
                messages.forEach {
                    it.topicId?.let { id ->
                        getTopicById(id.toLong())
                    }
                    it.username = mCoreInfo.account
                }
                DbCore.daoMessage.insert(*messages.toTypedArray())
                messages.clear()
            }
        } catch (e: Exception) {
            // a failed fetch ends the refresh with the messages stored so far
        } finally {
            // The buffer is emptied even when a fetch throws.
            messages.clear()
        }
        // This is reached whether the loop ended normally or through an exception in a fetch, so
        // true does not mean every message was stored.
        return true
    } catch (e: Exception) {
        // Failures during setup or registration are logged, and control falls through to return
        // null.
        Timber.e(e)
    }
    return null
}
