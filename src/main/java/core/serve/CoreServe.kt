/*
 * Singleton that holds the signed-in session (token, account, name, face, company) and sends every
 * remote call through tryCatchWith on the IO dispatcher, which returns null on an exception. init
 * must run first, because the lazy connection reads mApplication when it is first touched.
 * Connection events reach observers through two LiveData: code 1 clears the token and posts to the
 * logout stream, and any other code is posted as an EventPack.
 */
package core.serve

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import core.common.get
import core.serve.client.CoreConnection
import core.serve.client.MessageClient
import core.serve.client.OrganizationClient
import core.serve.repository.db.DbCore
import core.serve.vo.EventPack
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 通用数据管理
 */
object CoreServe {
    /**
     * Read by the lazy mClient, so using any service call before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mApplication: Application
    /**
     * An empty token means logged out, as checked by isLogin.
     */
    var appToken = ""
        private set
    var account = ""
        private set
    var name = ""
        private set
    var face = ""
        private set
    var companyId = ""
        private set

    /**
     * Written with postValue, so callbacks may come from any thread, but several posts before the
     * main thread runs deliver only the last one.
     */
    private val eventShared = MutableLiveData<EventPack>()
    private val eventLogout = MutableLiveData<Int>()


    //服务连接
    internal val mClient: CoreConnection by lazy {
        object : CoreConnection(mApplication) {
            override fun event(code: Int, data: String?) {
                Timber.i("Event  $code ")
                // Code 1 is treated as a forced logout: the token is dropped so isLogin turns
                // false before observers are told.
                if (code == 1) {
                    appToken = ""
                    eventLogout.postValue(1)
                } else {
                    Timber.i("Event  post ")
                    eventShared.postValue(EventPack(code, data))
                }
            }
        }
    }

    /**
     * 初始化客户端
     */
    fun init(application: Application) {
        mApplication = application
        // 数据库
        DbCore.init(application)

        //读取固存
        val pref = mApplication.getSharedPreferences("core_info", Context.MODE_PRIVATE)
        // Restores the session saved under core_info, so isLogin can be true right after a
        // restart.
        this.appToken = pref.get("appToken")
        this.account = pref.get("account")
        this.companyId = pref.get("companyId")
        this.name = pref.get("name")
        this.face = pref.get("face")
        Timber.i("CoreServe=> $account,$companyId,$name,$face")
    }

    /**
     * 启动
     */
    suspend fun startUp(
        orgUrl: String,
        imUrl: String,
        wssUrl: String,
        appId: String,
        appKey: String
    ) = withContext(Dispatchers.IO) {
        tryCatchWith { mClient.getServe().init(appId, appKey, orgUrl, imUrl, wssUrl) }
    }

    /**
     * 登陆
     */
    suspend fun login(
        appToken: String,
        companyId: String,
        account: String,
        name: String,
        face: String
    ) = withContext(Dispatchers.IO) {
        // Resets the logout stream to 0, so an observer attaching later does not see a stale 1
        // from an earlier session.
        eventLogout.postValue(0)
        // Local fields are set before the remote login, so they keep the new values even if that
        // call fails and returns null.
        this@CoreServe.appToken = appToken
        this@CoreServe.companyId = companyId
        this@CoreServe.account = account
        this@CoreServe.name = name
        this@CoreServe.face = face
        tryCatchWith { mClient.getServe().login(appToken, companyId, account, name, face) }
    }

    /**
     * 登出
     */
    suspend fun logout() {
        withContext(Dispatchers.IO) {
            appToken = ""
            companyId = ""
            account = ""
            name = ""
            face = ""
            // A failing service logout is swallowed, so the websocket stop and organization clear
            // below still run.
            tryCatchWith { mClient.getServe().logout() }
            Timber.e("stopWebSocket start")
            MessageClient.stopWebSocket()
            Timber.e("stopWebSocket end")
            OrganizationClient.clearOrganization()
        }
    }

    /**
     * 切换公司
     */
    suspend fun setCompanyId(companyId: String) = withContext(Dispatchers.IO) {
        // As in login, the local id changes even when the remote switch fails.
        this@CoreServe.companyId = companyId
        tryCatchWith { mClient.getServe().setCompanyId(companyId) }
    }

    /**
     * 状态
     */
    fun isLogin() = appToken.isNotEmpty()

    /**
     * 事件
     */
    fun event(): LiveData<EventPack> = eventShared

    /**
     * 登出
     */
    fun logoutEvent(): LiveData<Int> = eventLogout

    /**
     * 测试
     */
    suspend fun test() = tryCatchWith { mClient.getServe().test() }

    /**
     * 防护
     */
    internal suspend inline fun <reified T> tryCatchWith(
        context: CoroutineContext = Dispatchers.IO,
        crossinline block: suspend CoroutineScope.(ICore) -> T
    ): T? = withContext(context) {
        try {
            // The connection's service is passed in as the lambda's argument.
            block(mClient.getServe())
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
