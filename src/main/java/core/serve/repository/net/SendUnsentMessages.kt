/*
 * Pushes a device account's unsent messages to the message server in batches, oldest first, from a
 * loop that pages through the database by message time. Each pass reads a batch, serializes it to
 * a JSON array, and on an IO dispatcher lazily builds the Retrofit service and obtains a token
 * before sending. The service, base URL and token live on MessageImpl and are created under
 * mMutex. Only a successful send writes the batch back and asks for the next page; any failure or
 * an empty page ends the loop.
 */
package core.serve.repository.net

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import core.common.JSON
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
 * The index is only logged.
 */
internal suspend fun MessageImpl.sendUnsentMessages(index: Int) {
    Timber.i("startEventReceiver $index")
    // Cursor passed to the query; it starts at 0 and is advanced through each batch so the next
    // pass asks for later messages.
    var lastMessageTime: Long = 0
    Timber.i("startEventReceiver start")
    var isRepeatQuery = true
    while (isRepeatQuery) {
        Timber.i("startEventReceiver done")
        try {
            val messages =
                DbCore.daoMessage.queryUnSendMessageListAsc(mCoreInfo.account, lastMessageTime)
            val json = JSON.toJson(messages)
            Timber.i("startEventReceiver $json")
            if (messages.isNotEmpty()) {
                val jsonArray = JsonArray()
                messages.forEach {
                    val item = JsonObject()
                    item.addProperty("msgId", it.msgId)
                    item.addProperty("topicId", it.topicId)
                    item.addProperty("content", it.content)
                    item.addProperty("contentType", it.contentType)
                    jsonArray.add(item)
                    // Keeps the latest time seen, e.g. times 1000 then 1500 leave 1500; a message
                    // with a null time leaves the cursor unchanged.
                    lastMessageTime =
                        it.messageTime?.time?.coerceAtLeast(lastMessageTime) ?: lastMessageTime
                    // These changes reach the database only through the insert after a successful
                    // send, so a failed batch stays unsent in storage.
                    it.sendState = 1
                    it.username = mCoreInfo.account
                }

                val result = withContext(Dispatchers.IO) {
                    try {
                        // With no server URL there is nothing to send, and the null result ends
                        // the loop.
                        if (mCoreInfo.imUrl.isEmpty()) {
                            return@withContext null
                        }
                        // Checked once without the lock for the common case, then again inside it
                        // so concurrent callers build the service only once.
                        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
                            mMutex.withLock {
                                // A changed URL drops the cached service so it is rebuilt for the
                                // new base URL.
                                if (mWsBaseUrl != mCoreInfo.imUrl) {
                                    mMessageServe = null
                                    mWsBaseUrl = mCoreInfo.imUrl
                                }
                                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                                    val builder = RetrofitFactory.createOkHttpClient(false, 2)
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

                        // Same double check for the token; a failed or unsuccessful registration
                        // leaves it empty and the send is still attempted.
                        if (mCoreInfo.token.isEmpty()) {
                            mMutex.withLock {
                                if (mCoreInfo.token.isEmpty()) {
                                    Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                                    mMessageServe?.register(
                                        mCoreInfo.appKey,
                                        mCoreInfo.account,
                                        mCoreInfo.deviceUuid,
                                        mCoreInfo.face
                                    )?.checkOauth(mCoreServe)
                                        ?.let { it ->
                                            if (it.success) {
                                                it.obj?.let { token ->
                                                    mCoreInfo.putToken(token)
                                                }
                                            }
                                        }
                                }
                            }
                        }
                        // A null service yields a null result, which ends the loop like a failed
                        // send.
                        mMessageServe?.let { messageServe ->
                            messageServe.sendTopicMessage(jsonArray.toString())
                                .checkOauth(mCoreServe)
                        }
                    } catch (e: Exception) {
                        // Network or build errors become a null result instead of escaping, so the
                        // outer handler is not reached.
                        Timber.e(e)
                        null
                    }

                }
                // Writes the batch back with sendState 1, then repeats the query from the advanced
                // cursor.
                if (result?.success == true) {
                    DbCore.daoMessage.insert(*messages.toTypedArray())
                } else {
                    isRepeatQuery = false
                }
            } else {
                isRepeatQuery = false
            }
        } catch (e: Exception) {
            // errors are logged and end this pass, so a failing database cannot spin the loop
            Timber.e(e, "startEventReceiver")
            isRepeatQuery = false
        }
    }
    Timber.i("startEventReceiver end")
}
