/*
 * Keeps a Java-WebSocket connection to a messaging server logged in and turns its incoming packets
 * into database writes and broadcasts. startWebSocket sets the atomic starting flag, stores a
 * start state and device values in DbCore, and launches startWebSocketJob. That job starts the
 * send looper and then polls every ten seconds: while the socket is closed and the stored state is
 * STATE_START, it builds a LoginRequest and calls openBlock to connect and send it. stopWebSocket
 * clears the flag, cancels the loop and waits for its finally block, writes STATE_STOP, sends a
 * closing packet and closes the engine.
 */
package core.serve.ws

import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.common.network.RetrofitFactory
import core.serve.notifyMessage
import core.serve.repository.db.DbCore
import core.serve.repository.net.tryMessageServeWithToken
import core.serve.stub.ICoreStub
import core.serve.stub.sendWebSocketTextSafely
import core.serve.vo.Employee
import core.serve.vo.Message
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import timber.log.Timber
import android.text.TextUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * The scope defaults to the stub's coroutine context, so each onMessage handler and the start job
 * run in that context unless another one is passed in.
 */
class JWebSocketClient(
    val mICoreStub: ICoreStub,
    override val coroutineContext: CoroutineContext = mICoreStub.coroutineContext
) : CoroutineScope {
    /**
     * Holds the current socket; openBlock puts a fresh instance here on every connect and
     * closeBlock sets it to null, and a null or closed engine makes isOpen false and makes
     * sendText drop its text.
     */
    private var mEngine: WebSocketClient? = null

    val isOpen: Boolean
        get() {
            // Reads the field into a local once, so the null check and the isOpen call see the
            // same instance even if another thread clears the field in between.
            val engine = mEngine
            return engine != null && engine.isOpen
        }

    /**
     * Builds a new client for the stub's wssUrl on every call; all callbacks except onMessage only
     * log, so a dropped connection is noticed only when the start loop next checks isOpen.
     */
    private fun createEngine(): WebSocketClient {
        val engine = object : WebSocketClient(URI(mICoreStub.mCoreInfo.wssUrl)) {
            override fun onOpen(handshakedata: ServerHandshake) {
                Timber.i("onOpen ${handshakedata.httpStatus} ${handshakedata.httpStatusMessage}")
            }

            override fun onMessage(message: String) {
                this@JWebSocketClient.onMessage(message)
            }

            override fun onClose(code: Int, reason: String, remote: Boolean) {
                Timber.i("onClose $code $reason $remote")
            }

            override fun onError(ex: Exception) {
                Timber.i(ex, "onError ")
            }
        }
        // Only wss: URLs get the SSL socket factory from RetrofitFactory; any other scheme keeps
        // the library's default socket.
        if (mICoreStub.mCoreInfo.wssUrl.startsWith("wss:")) {
            engine.setSocketFactory(RetrofitFactory.createSSLSocketFactory())
        }
        Timber.i("url->${mICoreStub.mCoreInfo.wssUrl}")
        return engine
    }

    /**
     * True from a successful startWebSocket until stopWebSocket; both change it with
     * compareAndSet, so only one caller wins each transition.
     */
    internal val starting = AtomicBoolean(false)
    /**
     * Built by the start loop once a token is available; while it is null, openBlock returns
     * without connecting, and stopWebSocket clears it so the next start builds a fresh one.
     */
    internal var mLoginRequest: LoginRequest? = null
    internal var mJWebSocketStartJob: Job? = null
    /**
     * The continuation a stopping caller suspends on; the start job's finally block resumes it.
     */
    internal var mJWebSocketStartJobCancellable: CancellableContinuation<Unit>? = null

    /**
     * closeBlocking blocks the calling thread until the close finishes; clearing the field
     * afterwards makes isOpen false.
     */
    internal fun closeBlock() {
        mEngine?.closeBlocking()
        mEngine = null
    }


    /**
     * Does nothing unless starting is true and a login request exists; connectBlocking blocks
     * until the handshake succeeds or fails, and only on success is the login JSON wrapped in a
     * packet with 0 first and sent.
     */
    internal fun openBlock() {
        if (!starting.get()) {
            return
        }
        if (mLoginRequest == null) {
            return
        }
        val engine = createEngine().also { mEngine = it }
        if (engine.connectBlocking()) {
            val loginJson = JSON.toJson(mLoginRequest)
            // stopWebSocket sends the same four-argument packet with 1 in the first position.
            val data = DataPacket(0, null, loginJson, null)
            val json = JSON.toJson(data)
            sendText(json)
        }
    }

    /**
     * Text is sent only when an engine exists and is open; otherwise it is silently dropped, and
     * exceptions from send are logged, not thrown.
     */
    internal fun sendText(content: String) {
        try {
            Timber.i("sendText => $content")
            val engine = mEngine?.let {
                if (it.isOpen) {
                    it
                } else {
                    null
                }
            }
            engine?.send(content)
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    /**
     * A null device token is stored as an empty string.
     */
    suspend fun start(mobileDeviceType: Int, mobileDeviceToken: String?) =
        startWebSocket(mobileDeviceType, mobileDeviceToken ?: "")

    suspend fun stop() = stopWebSocket()

    /**
     * Stores the text as unsent; the send looper posts it.
     */
    suspend fun sendText(topicId: Long, content: String) = mICoreStub.sendWebSocketTextSafely(topicId, content)

    /**
     * The socket logs in with the IM register token.
     */
    suspend fun getToken() = mICoreStub.mTopicServe.tryMessageServeWithToken(mICoreStub.mTopicServe)

    /**
     * Each message gets its own IO coroutine, so messages may be handled concurrently and out of
     * order. The packet's ask code selects the branch: 1 stops the socket, 20 stores a chat
     * message, 65 updates a user's name or face, 62 reloads the organization. Other codes are
     * ignored, and parse errors are logged.
     */
    private fun onMessage(message: String) = launch(Dispatchers.IO) {
        try {
            Timber.i("onMessage $message ${Thread.currentThread().name}")
            val packet = JSON.fromJson<DataPacket>(message, object : TypeToken<DataPacket>() {}.type)
            when (packet.ask) {
                1 -> {
                    // Ask 1 shuts the socket down first and only then sends broadcast 1.
                    this@JWebSocketClient.stopWebSocket()
                    mICoreStub.sendBroadcast(1)
                }
                20 -> {
                    val data = packet.data ?: return@launch

                    val message = JSON.fromJson<Message?>(data, object : TypeToken<Message>() {}.type)
                    message ?: return@launch
                    // The receiver is set to the local account, so the sender check below compares
                    // the sender with the current user.
                    message.receiver = mICoreStub.mCoreInfo.account
                    var saved: Message = message
                    // If a row with the same msgId exists, the stored row is kept and only its
                    // sort is taken from the incoming message; either way sendState becomes 1 and
                    // username the account before insert.
                    val old = DbCore.daoMessage.queryMessage(message.msgId)
                    if (old != null) {
                        old.sort = message.sort
                        saved = old
                    }
                    saved.sendState = 1
                    saved.username = mICoreStub.mCoreInfo.account
                    DbCore.daoMessage.insert(saved)


                    // For contentType 0 the topic is always loaded from the server before the
                    // database is read; for other types the local row is used, and a load happens
                    // only when it is missing. For example, contentType 3 with the topic already
                    // stored triggers no load.
                    val topic = if (saved.contentType == 0) {
                        saved.topicId?.let {
                            mICoreStub.loadTopicById(it)
                            DbCore.daoTopic.queryById(it)
                        }
                    } else {
                        saved.topicId?.let {
                            DbCore.daoTopic.queryById(it)
                        } ?: saved.topicId?.let {
                            mICoreStub.loadTopicById(it)
                            DbCore.daoTopic.queryById(it)
                        }
                    }
                    //如果是自己发送的信息，不提示
                    if (message.sender != message.receiver) {
                        // The message is read back from the database so the broadcast carries the
                        // stored row; a notification is shown only when the topic exists and its
                        // onNotify is 1.
                        DbCore.daoMessage.queryMessage(saved.msgId)?.let {
                            val json = JSON.toJson(it)
                            mICoreStub.sendBroadcast(20, json)
                            if (topic != null && topic.onNotify == 1) {
                                notifyMessage(mICoreStub.mApplication, topic, it)
                            }
                        }
                    }
                }
                65 -> {
                    val data = packet.data ?: return@launch
                    // The three update branches exclude each other: name and face both present
                    // call updateUser, face only calls updateUserFace, name only calls
                    // updateUserName, and the branches that change the name also update the topic
                    // manager name. With neither field present, nothing is written.
                    val user = JSON.fromJson<Employee>(data, object : TypeToken<Employee>() {}.type)
                    user ?: return@launch
                    user.username ?: return@launch
                    val daoTopicUser = DbCore.daoTopicUser
                    val result = if (user.face != null && user.name != null) {
                        daoTopicUser.updateUser(user.username!!, user.name!!, user.face!!).also {
                            DbCore.daoTopic.updateManagerName(user.username!!, user.name!!)
                        }
                    } else 0

                    val faceResult = if (user.name == null && user.face != null) {
                        daoTopicUser.updateUserFace(user.username!!, user.face!!)
                    } else 0

                    val nameResult = if (user.name != null && user.face == null) {
                        daoTopicUser.updateUserName(user.username!!, user.name!!).also {
                            DbCore.daoTopic.updateManagerName(user.username!!, user.name!!)
                        }
                    } else 0

                    // Broadcast 10086 fires when the summed update results reach 1; for example, a
                    // name-only update returning 2 gives 0 + 0 + 2.
                    if (result + faceResult + nameResult >= 1) {
                        mICoreStub.sendBroadcast(10086, JSON.toJson(0))
                    }
                }
                62 -> {
                    // Broadcast 62 is sent only when loadOrganization returns true.
                    if(mICoreStub.loadOrganization()){
                        mICoreStub.sendBroadcast(62)
                    }
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }


    /**
     * Values stored under "web_socket_state"; the start loop keeps connecting only while it reads
     * STATE_START.
     */
    companion object {
        const val STATE_START = 0
        const val STATE_STOP = 1
    }
}

/**
 * Calls stopWebSocket first, so any running loop is cancelled and the socket closed before the new
 * start. If the compareAndSet then loses to another caller, the current flag is returned without
 * launching anything; otherwise the result is true after launching.
 */
suspend fun JWebSocketClient.startWebSocket(
    mobileDeviceType: Int,
    mobileDeviceToken: String,
): Boolean = withContext(Dispatchers.Default) {
    Timber.i("startWebSocket==================== ${starting.get()}")
    stopWebSocket()
    if (starting.compareAndSet(false, true)) {
        // The loop keeps running only while this stored value is STATE_START; stopWebSocket writes
        // STATE_STOP.
        DbCore.put("web_socket_state", JWebSocketClient.STATE_START)
        // Saved so the start loop can read them back when it builds the login request.
        DbCore.put("mobileDeviceType", mobileDeviceType)
        DbCore.put("mobileDeviceToken", mobileDeviceToken)
        // Launched in the client's scope rather than inside withContext, so startWebSocket returns
        // without waiting for the loop.
        mJWebSocketStartJob = this@startWebSocket.launch(Dispatchers.Default) {
            startWebSocketJob()
        }
    } else {
        Timber.i("startWebSocket ===================== ${starting.get()}")
        return@withContext starting.get()
    }
    Timber.i("startWebSocket ===================== ${starting.get()}")
    return@withContext starting.get()
}

/**
 * Returns true at once if the flag was already false. Otherwise it cancels the loop and waits for
 * it to end before closing anything, so the loop cannot reopen the socket. The result is true
 * unless a concurrent start has set the flag again.
 */
suspend fun JWebSocketClient.stopWebSocket(): Boolean {
    return withContext(Dispatchers.Default) {
        Timber.i("stopWebSocket===================== ${starting.get()}")
        if (!starting.compareAndSet(true, false)) {
            Timber.i("stopWebSocket===================== ${starting.get()}")
            return@withContext !starting.get()
        }

        // The flag is already false here, so the loop's while condition also fails at its next
        // check.
        cancelWebSocketStartJobBlock()
        Timber.i("---cancelWebSocketStartJobBlock end")

        DbCore.put("web_socket_state", JWebSocketClient.STATE_STOP)
        mICoreStub.mTopicServe.stopSendMessageLooper()
        // The closing packet is sent before closeBlock because sendText drops text once the engine
        // is closed or null; it reuses the login request with mobileDeviceType set to -1 and
        // receiveAccount set to null.
        if (isOpen && null != mLoginRequest) {
            mLoginRequest!!.apply {
                mobileDeviceType = -1
                receiveAccount = null
            }
            val json = JSON.toJson(mLoginRequest!!)
            val data = DataPacket(1, null, json, null)
            sendText(JSON.toJson(data))
        }
        mLoginRequest = null
        closeBlock()

        Timber.i("stopWebSocket===================== ${starting.get()}")
        return@withContext !starting.get()
    }
}

/**
 * Suspends only while the job is active: it stores the continuation, then cancels the job, and the
 * job's finally block resumes it; an inactive or missing job returns at once.
 */
private suspend fun JWebSocketClient.cancelWebSocketStartJobBlock() {
    withContext(Dispatchers.Default) {
        mJWebSocketStartJob?.let {
            if (it.isActive) {
                // Suspends until the start job's finally block resumes this continuation
                suspendCancellableCoroutine<Any?> { continuation ->
                    mJWebSocketStartJobCancellable = continuation
                    it.cancel()
                }
            }
        }
    }
}

private suspend fun JWebSocketClient.startWebSocketJob() {
    withContext(Dispatchers.IO) {
        try {
            // The send looper runs in the stub's scope, and the topic refresh is a child
            // coroutine, so the loop starts without waiting for it.
            mICoreStub.mTopicServe.startSendMessageLooper(coroutineScope = mICoreStub)
            launch(Dispatchers.IO) {
                mICoreStub.mTopicServe.refreshTopicByReserved()
                mICoreStub.mTopicServe.refreshTopicByMessage()
            }
            // The delay in finally makes every pass wait 10,000 ms, including passes that failed
            // or found the socket open. Cancellation surfaces at that delay, so the outer finally
            // runs and resumes a waiting stop.
            while (isActive && starting.get()) {
                try {
                    if (!isOpen) {
                        val webSocketState = withContext(Dispatchers.IO) {
                            try {
                                val text = DbCore.daoKeyValue.get("web_socket_state")
                                Timber.i("get key=%s value=%s", "web_socket_state", text)
                                // An empty or unparsable value gives null, which is not
                                // STATE_START, so the loop ends.
                                if (!TextUtils.isEmpty(text)) JSON.fromJson<Int>(text, object : TypeToken<Int>() {}.type) else null
                            } catch (e: Exception) {
                                null
                            }
                        }
                        if (JWebSocketClient.STATE_START == webSocketState) {
                            if (null == mLoginRequest) {
                                // A request is built only when webSocketToken is non-null;
                                // otherwise openBlock returns at once and the loop retries after
                                // the delay.
                                if (null != mICoreStub.webSocketToken) {
                                    mLoginRequest = LoginRequest().apply {
                                        appId = mICoreStub.mCoreInfo.appId
                                        appKey = mICoreStub.mCoreInfo.appKey
                                        companyId = mICoreStub.mCoreInfo.companyId
                                        deviceId = mICoreStub.mCoreInfo.deviceUuid
                                        deviceType = "2"
                                        nickname = mICoreStub.mCoreInfo.name
                                        token = mICoreStub.mCoreInfo.token
                                        version = 2
                                        username = mICoreStub.mCoreInfo.account
                                        // Stored values are read back as JSON; a missing, empty or
                                        // unparsable value leaves the field null.
                                        mobileDeviceType = withContext(Dispatchers.IO) {
                                            try {
                                                val text = DbCore.daoKeyValue.get("mobileDeviceType")
                                                Timber.i("get key=%s value=%s", "mobileDeviceType", text)
                                                if (!TextUtils.isEmpty(text)) JSON.fromJson<Int>(text, object : TypeToken<Int>() {}.type) else null
                                            } catch (e: Exception) {
                                                null
                                            }
                                        }
                                        notifyType = 4
                                        receiveAccount = withContext(Dispatchers.IO) {
                                            try {
                                                val text = DbCore.daoKeyValue.get("mobileDeviceToken")
                                                Timber.i("get key=%s value=%s", "mobileDeviceToken", text)
                                                if (!TextUtils.isEmpty(text)) JSON.fromJson<String>(text, object : TypeToken<String>() {}.type) else null
                                            } catch (e: Exception) {
                                                null
                                            }
                                        }
                                    }
                                }
                            }
                            // openBlock checks starting again, so a stop that begins during this
                            // pass keeps it from connecting.
                            openBlock()
                        } else {
                            // Any stored state other than STATE_START ends the start loop
                            break
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    delay(1000 * 10)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Resumes the stopping caller only if its continuation is still active, then clears it
            // so a later stop never resumes a stale one.
            mJWebSocketStartJobCancellable?.let {
                if (it.isActive) {
                    it.resume(Unit)
                }
            }
            mJWebSocketStartJobCancellable = null
            Timber.i("startWebSocketJob end")
        }
    }
}

/**
 * Launches the block in this client's scope on the given context, IO by default, and logs any
 * Exception instead of passing it on.
 */
private inline fun JWebSocketClient.launchTryCatch(
    context: CoroutineContext = Dispatchers.IO,
    crossinline block: suspend () -> Unit,
): Job = launch(context) {
    try {
        block()
    } catch (e: Exception) {
        Timber.e(e)
    }
}
