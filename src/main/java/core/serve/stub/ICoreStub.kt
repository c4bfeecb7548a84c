/*
 * Implements the ICore binder interface, and most of its calls run their work as a blocking
 * coroutine on the IO dispatcher. Any exception is turned into a fallback result: false, -1L or
 * null. The organization service, the message service and the WebSocket client all receive this
 * stub, and they report back through sendBroadcast. sendBroadcast passes each event to every
 * registered ICoreClient callback. A single CoreInfo holds the configuration set by init and is
 * shared by both services.
 */
package core.serve.stub

import android.app.Application

import core.common.JSON
import core.serve.ICore
import core.serve.ICoreClient
import core.serve.client.IAidlClientExecutor
import core.serve.repository.net.MessageImpl
import core.serve.repository.net.OrganizationImpl
import core.serve.vo.Message
import core.serve.vo.UploadFile
import core.serve.ws.JWebSocketClient

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import timber.log.Timber

/**
 * The stub is itself a CoroutineScope over the given context, so the launch calls in init and test
 * run in that context rather than on the binder thread.
 */
class ICoreStub(val mApplication: Application, override val coroutineContext: CoroutineContext) :
    ICore.Stub(), CoroutineScope {

    val mCoreInfo = CoreInfo(mApplication)
    /**
     * Registry of client callbacks, keyed by the ids that register and unregister deal in.
     */
    private val pluginCallback: IAidlClientExecutor<ICoreClient> = object : IAidlClientExecutor<ICoreClient>() {}
    /**
     * mCoreInfo must be declared above these lines, because Kotlin runs property initializers in
     * declaration order and both services receive it when constructed.
     */
    internal val mOrganizationServe = OrganizationImpl(mCoreInfo, this)
    internal val mTopicServe = MessageImpl(mCoreInfo, this)

    /**
     * Nullable, so the socket calls below use safe calls and report false or null when it is
     * absent.
     */
    internal var mJWebSocketClient: JWebSocketClient? = JWebSocketClient(this)

    /**
     * Runs after all the property initializers above, so mTopicServe already exists when the
     * launched coroutine uses it.
     */
    init {
        launch {
            //启动发送消息异步接收
            mTopicServe.startSendMessageEventReceiver()
        }
    }

    override fun test() {
        launch {
            sendBroadcast(1)
        }
    }

    // Runs the block on the IO dispatcher, logging any exception and yielding null instead.
    private fun <T> blocking(
        block: suspend CoroutineScope.() -> T
    ) = runBlocking(Dispatchers.IO) {
        try {
            block()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Returns true only if mCoreInfo.init finishes without throwing; any exception becomes null
     * and then false.
     */
    override fun init(
        appId: String, appKey: String,
        orgUrl: String,
        imUrl: String,
        wssUrl: String,
    ) = blocking {
        mCoreInfo.init(appId, appKey, orgUrl, imUrl, wssUrl)
        true
    } ?: false

    override fun setUrl(orgUrl: String, imUrl: String, wssUrl: String) =
        setUrlBlocking(orgUrl, imUrl, wssUrl) ?: false

    override fun login(
        appToken: String,
        companyId: String,
        account: String,
        name: String,
        face: String
    ) = blocking { mOrganizationServe.login(appToken, companyId, account, name, face) } ?: false

    override fun logout() =
        blocking { mOrganizationServe.logout() } ?: false

    override fun loadTopicByMessage() = blocking { mTopicServe.refreshTopicByMessage() } ?: false

    override fun loadTopicByReserved() = blocking { mTopicServe.refreshTopicByReserved() } ?: false

    /**
     * Yields -1L both when creation throws and when createTopic returns null.
     */
    override fun createTopic(receivers: MutableList<String>) = blocking {
        mTopicServe.createTopic(receivers)?.topicId
    } ?: -1L

    override fun quitTopic(topicId: Long) = blocking { quitTopicSafely(topicId) } ?: false

    override fun kickOutTopic(topicId: Long, users: MutableList<String>) =
        blocking { mTopicServe.kickOutTopic(topicId, users) } ?: false

    override fun addTopicUser(topicId: Long, users: MutableList<String>) =
        blocking { mTopicServe.addTopicUser(topicId, users) } ?: false

    override fun setTopicName(topicId: Long, name: String) =
        blocking { setTopicNameSafely(topicId, name) } ?: false

    override fun setTopicManager(topicId: Long, username: String) =
        blocking { setTopicManagerSafely(topicId, username) } ?: false

    override fun setTopicNotify(topicId: Long, enable: Boolean) =
        setTopicNotifyBlocking(topicId, enable) ?: false

    override fun setTopicReserved(topicId: Long, enable: Boolean) =
        setTopicReservedBlocking(topicId, enable) ?: false

    override fun setTopicFixTop(topicId: Long, enable: Boolean) =
        blocking { setTopicFixTopSafely(topicId, enable) } ?: false


    override fun loadTopicById(topicId: Long) =
        blocking { mTopicServe.loadTopicById(topicId) } ?: false

    override fun loadOrganization() = blocking { mOrganizationServe.loadOrganization() } ?: false

    override fun setCompanyId(companyId: String) =
        blocking { mOrganizationServe.setCompanyId(companyId) } ?: false

    override fun register(plugin: ICoreClient) = pluginCallback.register(plugin)

    override fun unregister(pluginId: Int) = pluginCallback.unregister(pluginId)

    /**
     * If mJWebSocketClient is null, the safe call yields null, so the method returns false.
     */
    override fun startWebSocket(mobileDeviceType: Int, mobileDeviceToken: String?) =
        blocking { mJWebSocketClient?.start(mobileDeviceType, mobileDeviceToken) } ?: false

    override fun stopWebSocket() = blocking { mJWebSocketClient?.stop() } ?: false


    internal fun sendBroadcast(event: Int) {
        sendBroadcast(event, null)
    }

    /**
     * Each callback sits in its own try block, so one failing or dead client is logged and the
     * remaining clients still get the event.
     */
    internal fun sendBroadcast(event: Int, data: String?) {
        val coreCallBackKeys = pluginCallback.getPluginCallBackKeys()
        for (i in coreCallBackKeys) {
            try {
                val callback = pluginCallback.findPluginCallback(i)
                callback?.event(event, data)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * For example, sendBroadcastBy(5, topic) sends topic's JSON, sendBroadcastBy(5, a, b) sends
     * the JSON of the whole array, and sendBroadcastBy(5) sends null.
     */
    internal fun <T> sendBroadcastBy(event: Int, vararg data: T) {
        sendBroadcast(event, if (data.isNotEmpty()) {
            if (data.size == 1) {
                JSON.toJson(data[0])
            } else {
                JSON.toJson(data)
            }
        } else {
            null
        })
    }

    /**
     * Logs out, then stops the socket, then sends event 1 to the clients. Both calls block the
     * current thread, and their false results are ignored.
     */
    internal fun logoutServe() {
        logout()
        stopWebSocket()
        sendBroadcast(1)
    }

    override fun uploadFile(filePaths: MutableList<String>): List<UploadFile>? {
        return uploadFileBlocking(filePaths)
    }

    /**
     * Returns null when the client is absent, when sendText throws, or when it returns null
     * itself.
     */
    override fun sendWebSocketText(topicId: Long, content: String): Message? {
        return blocking { mJWebSocketClient?.sendText(topicId, content) }
    }

    override fun getWebSocketToken(): String? {
        return blocking { mJWebSocketClient?.getToken() }
    }

    /**
     * Fixed interface version reported to callers.
     */
    override fun version() = 1
}
