/*
 * Keeps chat topics and messages in a local database in step with an HTTP messaging service, and
 * posts new text messages through that database. Every network call goes through
 * tryMessageServeWithToken, which builds the service for the current IM url, registers for a token
 * if none is stored, and returns null on an empty url or any exception, so callers either map null
 * to false or pass it on. Server topics are stored by Topic.save, which writes the topic and its
 * members to DbCore and then broadcasts the topic id. A five-minute loop and postMessageEvent both
 * emit into a one-slot shared flow. startSendMessageEventReceiver must be collecting that flow for
 * those events to trigger sendUnsentMessages, pullMessages and refreshTopicByMessage.
 */
package core.serve.repository.net

import core.common.JSON
import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.toJoinString
import core.serve.repository.db.DbCore
import core.serve.stub.CoreInfo
import core.serve.stub.ICoreStub
import core.serve.vo.Message
import core.serve.vo.Topic
import core.serve.vo.UploadFile
import java.io.File
import java.sql.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * Caches one MessageServe together with the base url it was built for, and mMutex guards
 * rebuilding that service and registering.
 */
class MessageImpl(internal val mCoreInfo: CoreInfo, internal val mCoreServe: ICoreStub) {
    internal var mMessageServe: MessageServe? = null
    /**
     * Stays empty until the first call with a non-empty imUrl, and any later difference from imUrl
     * forces the service to be rebuilt.
     */
    internal var mWsBaseUrl = ""
    /**
     * Set and cleared only by startSendMessageLooper and stopSendMessageLooper.
     */
    private var mJobLooper: Job? = null

    internal val mMutex: Mutex = Mutex()

    // Builds the message service for the current IM url, registers for a token when none is stored, then runs block.
    private suspend fun <T> tryMessageServeWithToken(block: suspend CoroutineScope.(serve: MessageServe) -> T): T? =
        withContext(Dispatchers.IO) {
            return@withContext try {
                // With an empty imUrl nothing is built, so every wrapper falls back to false or
                // null.
                if (mCoreInfo.imUrl.isEmpty()) {
                    return@withContext null
                }
                // The unlocked check skips the lock on the common path, and the checks are
                // repeated inside it so concurrent callers build only one service. For example, if
                // imUrl changes from A to B, the service built for A is dropped and a new one is
                // built against B.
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
                // Registration uses the same double check. If register fails, or the service is
                // null, the token stays empty and block still runs, so the next call tries to
                // register again.
                if (mCoreInfo.token.isEmpty()) {
                    mMutex.withLock {
                        if (mCoreInfo.token.isEmpty()) {
                            Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                            val registerResult = mMessageServe?.register(
                                mCoreInfo.appKey, mCoreInfo.account, mCoreInfo.deviceUuid, mCoreInfo.face
                            )?.checkOauth(mCoreServe)
                            if (registerResult != null) {
                                if (registerResult.success) {
                                    registerResult.obj?.let { mCoreInfo.putToken(it) }
                                }
                            }
                        }
                    }
                }
                mMessageServe?.let { block(it) }
            } catch (e: Exception) {
                // Exceptions thrown by block are caught here too, so a failed server call also
                // yields null.
                Timber.e(e)
                null
            }
        }

    /**
     * Stamps the sync time and the owning account on the topic, stores it with or without members,
     * then broadcasts code 10086 with the topic id as JSON after either insert.
     */
    private fun Topic.save(syncTime: Long): Topic {
        lastSyncTime = syncTime
        username = mCoreInfo.account
        // This chain yields the member list only when it is non-null and non-empty, and otherwise
        // falls through to the plain insert below.
        users?.isEmpty()?.let {
            if (it) {
                null
            } else {
                users
            }
        }?.let { tu ->
            if (type == 2) {
                val m = tu.find { it.creator == 1 }
                if (m != null) {
                    managerName = m.nickname ?: ""
                }
            }
            tu.forEach {
                it.username = mCoreInfo.account
            }
            DbCore.daoTopic.insertWithUser(
                this,
                *tu.toTypedArray()
            )
        } ?: run {
            DbCore.daoTopic.insert(this)
        }
        mCoreServe.sendBroadcast(10086, JSON.toJson(topicId))
        return this
    }

    /**
     * Exposes the private extension to other code in the module.
     */
    internal fun save(topic: Topic, time: Long) = topic.save(time)

    //热拉取拉取消息
    private val messageEvent = MutableSharedFlow<Int>(0, 1, BufferOverflow.DROP_OLDEST)
    /**
     * The flow has no replay and one buffered slot with DROP_OLDEST, so emit does not suspend and
     * a burst of events collapses into one pending event.
     */
    private val messageEventFlow = messageEvent.asSharedFlow()
    /**
     * Is true while a loop runs, and compareAndSet lets only one caller start or stop it.
     */
    private val startAtomicBoolean = AtomicBoolean(false)
    fun startSendMessageLooper(coroutineScope: CoroutineScope) {
        // Stopping first means a second call replaces the running loop with a new one in the new
        // scope.
        stopSendMessageLooper()
        if (startAtomicBoolean.compareAndSet(false, true)) {
            mJobLooper = coroutineScope.launch(Dispatchers.IO) {
                // Emits once immediately and then every 300000 ms. The delay sits in finally, so a
                // failed emit still waits, and cancelling the job ends the loop at that delay.
                while (startAtomicBoolean.get()) {
                    try {
                        messageEvent.emit(0)
                    } catch (e: Exception) {
                        Timber.i(e)
                    } finally {
                        delay(TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES))
                    }
                }
            }
        }
    }

    fun stopSendMessageLooper() {
        if (startAtomicBoolean.compareAndSet(true, false)) {
            mJobLooper?.cancel()
            mJobLooper = null
        }
    }

    /**
     * Suspends for as long as it collects. collectLatest cancels a round still in progress when a
     * new event arrives and starts again with sending.
     */
    suspend fun startSendMessageEventReceiver() = withContext(Dispatchers.IO) {
        messageEventFlow.collectLatest {
            sendUnsentMessages(it)
            pullMessages()
            refreshTopicByMessage()
        }
    }

    /**
     * The finally log runs on every call, whether or not the emit threw.
     */
    suspend fun postMessageEvent() = withContext(Dispatchers.IO) {
        try {
            messageEvent.emit(0)
        } catch (e: Exception) {
            Timber.i(e)
        } finally {
            Timber.i("startEventReceiver postEvent")
        }
    }

    /**
     * Returns false when the service is unavailable or a call throws, and every topic in one
     * response shares the same syncTime.
     */
    suspend fun refreshTopicByMessage(): Boolean = tryMessageServeWithToken { serve ->
        val result = serve.getTopicByMessage(mCoreInfo.account).checkOauth(mCoreServe)
        if (result.success) {
            val syncTime = System.currentTimeMillis()
            result.obj?.forEach { it.save(syncTime) }
        }
        result.success
    } ?: false

    /**
     * Same flow as refreshTopicByMessage, applied to the saved-topics endpoint.
     */
    suspend fun refreshTopicByReserved(): Boolean = tryMessageServeWithToken { serve ->
        val result = serve.getSavedTopics(mCoreInfo.account).checkOauth(mCoreServe)
        if (result.success) {
            val syncTime = System.currentTimeMillis()
            result.obj?.forEach { it.save(syncTime) }
        }
        result.success
    } ?: false

    /**
     * The lookup is limited to the current account, so other accounts' rows are invisible.
     */
    internal suspend fun getTopicById(topicId: Long): Topic? = withContext(Dispatchers.IO) {
        DbCore.daoTopic.getTopicById(topicId, mCoreInfo.account)
    }

    //发送文本消息
    private val mMutexSendMessage: Mutex = Mutex()
    suspend fun sendWebSocketText(
        topicId: Long,
        content: String,
    ): Message = withContext(Dispatchers.IO) {
        // The lock stops two sends from reading the same max id and getting equal sort values. For
        // example, a max id of 41 gives sort 42, and an empty table gives 0.
        mMutexSendMessage.withLock {
            val message = Message()
            message.msgId = UUID.randomUUID().toString()
            message.ask = 20
            message.code = 0
            message.contentType = 1
            message.messageTime = Date(System.currentTimeMillis())
            message.sender = mCoreInfo.account
            // A non-numeric companyId yields null instead of throwing.
            message.companyId = kotlin.runCatching { mCoreInfo.companyId.toLong() }.getOrNull()
            message.read = 1
            message.sendState = 0
            message.topicId = topicId
            message.content = content
            val daoMessage = DbCore.daoMessage
            message.sort = (daoMessage.getMaxId()?.plus(1) ?: 0L)
            message.username = mCoreInfo.account
            // The message is stored locally with sendState 0, and the posted event triggers a
            // send, a pull and a refresh.
            daoMessage.insert(message)
            // The event is posted while the lock is still held, and the returned message is the
            // locally stored row with sendState 0.
            postMessageEvent()
            message
        }
    }

    /**
     * This and the following setters only rewrite the local row, and they return false when the
     * topic is not found for the current account.
     */
    suspend fun setTopicName(topicId: Long, name: String): Boolean = withContext(Dispatchers.IO) {
        val topic = getTopicById(topicId) ?: return@withContext false
        topic.name = name
        DbCore.daoTopic.insert(topic)
        true
    }

    suspend fun setTopicNotify(topicId: Long, enable: Boolean): Boolean = withContext(Dispatchers.IO) {
        val topic = getTopicById(topicId) ?: return@withContext false
        topic.onNotify = if (enable) 1 else 0
        DbCore.daoTopic.insert(topic)
        true
    }

    suspend fun setTopicReserved(topicId: Long, enable: Boolean): Boolean = withContext(Dispatchers.IO) {
        val topic = getTopicById(topicId) ?: return@withContext false
        topic.reserved = if (enable) 1 else 0
        DbCore.daoTopic.insert(topic)
        true
    }

    suspend fun setTopicFixTop(topicId: Long, enable: Boolean): Boolean = withContext(Dispatchers.IO) {
        val topic = getTopicById(topicId) ?: return@withContext false
        topic.fixTop = if (enable) 1 else 0
        DbCore.daoTopic.insert(topic)
        true
    }

    /**
     * Every part is labelled image/png under the form field "file", with the file's own name.
     */
    internal fun filesToMultipartBodyParts(vararg files: File): List<MultipartBody.Part> {
        val list = ArrayList<MultipartBody.Part>(files.size)
        for (file in files) {
            val body = file.asRequestBody("image/png".toMediaType())
            list.add(MultipartBody.Part.createFormData("file", file.name, body))
        }
        return list
    }

    /**
     * Returns Unit when the call completes, or null when the service is unavailable or throws.
     */
    suspend fun refreshTopicById(topicId: Long) = tryMessageServeWithToken { serve ->
        val result = serve.getTopic(topicId, 0).checkOauth(mCoreServe)
        if (result.success) {
            result.obj?.save(System.currentTimeMillis())
        }
        Unit
    }

    /**
     * Returns the saved topic, or null when the server reports failure or the call fails.
     */
    suspend fun createTopic(receivers: List<String>) = tryMessageServeWithToken { serve ->
        val result = serve.createTopic(mCoreInfo.account, JSON.toJson(receivers), mCoreInfo.companyId).checkOauth(mCoreServe)
        if (result.success) {
            result.obj?.save(System.currentTimeMillis())
        } else {
            null
        }
    }

    /**
     * On success the topic is fetched again, so the local copy reflects the new membership. The
     * result is null when the service is unavailable.
     */
    suspend fun quitTopic(topicId: Long) = tryMessageServeWithToken { serve ->
        serve.quitTopic(topicId, mCoreInfo.account).checkOauth(mCoreServe).success
    }?.also { if (it) loadTopicById(topicId) }

    /**
     * Like quitTopic, a successful kick reloads the topic, and the users are sent as one joined
     * string.
     */
    suspend fun kickOutTopic(topicId: Long, users: List<String>) = tryMessageServeWithToken { serve ->
        serve.kickOutTopic(topicId, mCoreInfo.account, users.toJoinString(), mCoreInfo.companyId).checkOauth(mCoreServe).success
    }?.also { if (it) loadTopicById(topicId) }

    /**
     * A successful add also reloads the topic from the server.
     */
    suspend fun addTopicUser(topicId: Long, users: List<String>) = tryMessageServeWithToken { serve ->
        serve.addTopicUser(topicId, mCoreInfo.account, users.toJoinString(), mCoreInfo.companyId).checkOauth(mCoreServe).success
    }?.also { if (it) loadTopicById(topicId) }

    /**
     * No local reload follows a manager change, so the stored topic keeps its old managerName
     * until the next refresh.
     */
    suspend fun setTopicManager(topicId: Long, username: String) = tryMessageServeWithToken { serve ->
        serve.changeManager(topicId, mCoreInfo.account, username, mCoreInfo.companyId).checkOauth(mCoreServe).success
    }

    /**
     * Calls register again and returns the token without storing it in mCoreInfo.
     */
    suspend fun getWebSocketToken() = tryMessageServeWithToken { serve ->
        serve.register(mCoreInfo.appKey, mCoreInfo.account, mCoreInfo.deviceUuid, mCoreInfo.face).checkOauth(mCoreServe).obj
    }

    /**
     * Each path is wrapped as a File and sent in one request, and the result is null if the call
     * fails.
     */
    suspend fun uploadFile(filePaths: List<String>): List<UploadFile>? = tryMessageServeWithToken { serve ->
        val files = filePaths.map { File(it) }.toTypedArray()
        serve.uploadFile(filesToMultipartBodyParts(*files)).checkOauth(mCoreServe).obj
    }

    /**
     * Same request as refreshTopicById but returns the success flag, and quitTopic, kickOutTopic
     * and addTopicUser call it after a successful change.
     */
    suspend fun loadTopicById(topicId: Long) = tryMessageServeWithToken { serve ->
        val result = serve.getTopic(topicId, 0).checkOauth(mCoreServe)
        if (result.success) {
            result.obj?.save(System.currentTimeMillis())
        }
        result.success
    }
}
