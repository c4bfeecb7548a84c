/*
 * Exposes native Android features to a page running in a WebView. An instance is created with
 * obtain, attached to an activity and WebView by bind, and registered as the JavaScript object
 * app. Calls from the page arrive on a WebView background thread, so most entry points only log
 * and launch a coroutine in the bound activity's lifecycleScope, usually on the Main dispatcher,
 * where a helper does the work. Results go back to the page in one of two ways: a "javascript:"
 * call string built by evaluateCallBack or evaluateCallBackObj and run through evaluateJavascript,
 * or a continuation in mMap that is resumed when the page calls funCallBack. The companion holds
 * state shared by every bridge (the preference store, the in-memory keyStorage map and the
 * loginActivityOpened flag), and init must run before route or readFile are used. Once release
 * sets recycled, callbacks into the page stop and this bridge's activity results are swallowed.
 */
package com.lanrolor.holosens.op.webkit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.hzw.doodle.DoodleParams
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.HwPlayerManager
import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.BuildConfig
import com.lanrolor.holosens.op.GalleryHelper
import com.lanrolor.holosens.op.getPath
import com.lanrolor.holosens.op.activity.XDoodleDialogFragment
import com.lanrolor.holosens.op.net.CommonApi
import com.lanrolor.holosens.op.toast
import com.lanrolor.holosens.op.utils.GPSUtil
import com.lanrolor.holosens.op.widget.DialogFragmentProgress
import com.lanrolor.holosens.op.widget.IRefresh
import com.uuzuche.lib_zxing.activity.CodeUtils
import core.common.JSON
import core.common.get
import core.permission.Permission
import core.serve.CoreServe
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okio.buffer
import okio.source
import timber.log.Timber
import top.zibin.luban.SelfEngine
import valvozo.push.PushUtil

/**
 * 通过 [WebView.addJavascriptInterface] 以 `app` 名称注入网页的 JavaScript 桥。
 */
class JavaScriptBridge private constructor() : IJavaScriptBridge {
    /**
     * Holds state shared by every bridge instance, so a value written through one page is visible
     * to the pages of other screens.
     */
    companion object {
        /**
         * Each call returns a fresh bridge, since the constructor is private; bind must follow
         * before any page call can reach an activity.
         */
        fun obtain() = JavaScriptBridge()

        /**
         * Name under which bind registers this object, so the page reaches it as window.app.
         */
        private const val BRIDGE_NAME = "app"
        /**
         * Request code matched by onActivityResult for a scan result; DOODLE_REQUEST below is the
         * doodle counterpart. The two must stay distinct and must not collide with other request
         * codes the host activity forwards here.
         */
        const val QR_CODE = 0x2001
        const val DOODLE_REQUEST = 0x1001
        /**
         * JSON text handed to the page's doodle callback whenever no upload answer exists, for
         * example when the doodle screen is cancelled or the upload returns null.
         */
        private const val DOODLE_ERROR = "{\"code\":1}"
        private lateinit var mApplication: AppApplication
        /**
         * Local project location rooted at the parent of the app's external cache directory, used
         * by route when BuildConfig.isLocal is set.
         */
        private lateinit var mLocalProject: LocalProject
        /**
         * Preferences file named "JavaScriptBridge" backing setStorage, getStorage and
         * removeStorage. It stays null until init runs; until then those methods write nothing and
         * read "".
         */
        var mStorage: SharedPreferences? = null
            private set
        /**
         * Guards jumpLogin so only one login flow is launched at a time across all bridges;
         * loginSuccess and logout reset it to false.
         */
        val loginActivityOpened = AtomicBoolean(false)

        /**
         * In-memory key/value store behind get, put and remove. It is not persisted, so its
         * content is lost when the process ends, and as a companion member it is shared by all
         * pages.
         */
        val keyStorage = ConcurrentHashMap<String, String>()


        /**
         * Must run once before any bridge routes or reads files: mApplication and mLocalProject
         * are lateinit and throw UninitializedPropertyAccessException if read first.
         */
        fun init(application: AppApplication) {
            mApplication = application
            // The !! operators throw NullPointerException when there is no external cache
            // directory or that directory has no parent.
            mLocalProject =
                LocalProject(mApplication.externalCacheDir!!.parent!!, "holosens")
            mStorage = mApplication.getSharedPreferences(
                "JavaScriptBridge",
                AppCompatActivity.MODE_PRIVATE
            )
        }
    }

    /**
     * Created on the first showLoading or hideLoading. There is one progress dialog per bridge, so
     * show and dismiss act on the same instance.
     */
    private val mDialogFragmentProgress by lazy { DialogFragmentProgress.obtain() }
    /**
     * Continuations waiting on the page, keyed by uuid; funCallBack resumes the matching one. A
     * ConcurrentHashMap is used because funCallBack reads it on the WebView's bridge thread while
     * coroutines run elsewhere.
     */
    override var mMap: Map<String, Continuation<String>> = ConcurrentHashMap()
    /**
     * Null before bind and after release. Every entry point goes through ?.let on it, so page
     * calls in those windows do nothing.
     */
    var mActivity: AppCompatActivity? = null
        private set
    internal var mHwPlayer: HwPlayerManager? = null
    internal var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    var mWebView: WebView? = null
    /**
     * Set by release. Once it is true, evaluateCallBack, evaluateCallBackObj, getUploadImgUrl and
     * onResume return early.
     */
    var recycled = false
        private set
    /**
     * Pending doodle upload target, read by the DOODLE_REQUEST branch of onActivityResult and
     * cleared as that result is handled.
     */
    internal var snapShotDoodleRequest: SnapShotDoodleRequest? = null
    /**
     * Flag tested by viewPicture before it launches the picture viewer.
     */
    private val viewPictured = AtomicBoolean(false)

    /**
     * 该类初始化绑定时默认为true，参考[bind]和[onResume]
     * */
    private val resume = AtomicBoolean(true)

    /**
     * Receives permission results through onRequestPermissionsResult.
     */
    internal val galleryHelper = GalleryHelper()

    /**
     * Attaches the bridge to a screen. The fields are assigned before addJavascriptInterface, so
     * page calls that arrive once the object is visible already find an activity and WebView.
     */
    fun bind(
        activity: AppCompatActivity,
        webView: WebView,
        swipeRefreshLayout: SwipeRefreshLayout?,
        hwPlayer: HwPlayerManager?
    ) {
        mActivity = activity
        mHwPlayer = hwPlayer
        mWebView = webView
        mSwipeRefreshLayout = swipeRefreshLayout
        mWebView?.apply { setting(activity) }
        mWebView?.addJavascriptInterface(this, BRIDGE_NAME)
        // Returning true consumes the long press, so the WebView shows no selection or context
        // menu; isLongClickable false backs this up.
        mWebView?.setOnLongClickListener { true }
        mWebView?.isLongClickable = false
        // A pull-to-refresh runs bindRefreshBody on the current activity's main thread. mActivity
        // is read at refresh time, so a refresh after release does nothing.
        mSwipeRefreshLayout?.setOnRefreshListener {
            mActivity?.let { current ->
                current.lifecycleScope.launch(Dispatchers.Main) {
                    bindRefreshBody(current, this@JavaScriptBridge)
                }
            }
        }
        // Pull-to-refresh starts disabled; the page turns it on through setRefreshEnable.
        mSwipeRefreshLayout?.isEnabled = false
    }

    /**
     * 弹框
     */
    @JavascriptInterface
    override fun toast(json: String) {
        Timber.e("toast $json")
        // Methods marked @JavascriptInterface run on a WebView background thread, so this one,
        // like most below, hops to the main thread through the activity's lifecycleScope. That
        // scope also cancels the work if the activity is destroyed.
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                toastBody(activity, json)
            }
        }
    }


    /**
     * 打开播放页
     *
     * @param route 路由
     */
    @JavascriptInterface
    override fun openPlayer(route: String) {
        Timber.e("openPlayer $route")
        // The route's path is compared after lower-casing. "alarmmessage/alarmdetail" goes to
        // openPlayerAlarmBody on the Default dispatcher, with the bridge passed along. Anything
        // else, including a route with no path, opens the player on the main thread.
        when (route.getPath()?.lowercase()) {
            "alarmmessage/alarmdetail" -> mActivity?.let { activity ->
                activity.lifecycleScope.launch(Dispatchers.Default) {
                    openPlayerAlarmBody(activity, route, this@JavaScriptBridge)
                }
            }
            else -> mActivity?.let { activity ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    openPlayerBody(activity, route)
                }
            }
        }
    }

    /**
     * 播放实时视频
     *
     * @param deviceId 设备ID
     * @param channel  通道号
     */
    @JavascriptInterface
    override fun playLive(deviceId: String, channel: String) {
        // Defaults the stream to 1; the short forms of playOnline, playRecord and playMediaRecord
        // use the same default.
        playLive(deviceId, channel, 1)
    }

    /**
     * 播放实时视频
     *
     * @param deviceId 设备ID
     * @param channel  通道号
     * @param stream   码流
     */
    @JavascriptInterface
    override fun playLive(deviceId: String, channel: String, stream: Int) {
        // Logs the request and launches playLiveTask on the main thread with the bridge passed
        // along.
        Timber.e("time->HWPlayer playLive deviceId-> $deviceId,channel-> $channel,stream-> $stream")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                playLiveTask(activity, deviceId, channel, stream, this@JavaScriptBridge)
            }
        }
    }

    /**
     * 播放实时视频
     *
     * @param deviceId 设备ID
     * @param channel  通道号
     */
    @JavascriptInterface
    fun playOnline(deviceId: String, channel: String) = playOnline(deviceId, channel, 1)

    /**
     * 播放实时视频
     *
     * @param deviceId 设备ID
     * @param channel  通道号
     * @param stream   码流
     */
    @JavascriptInterface
    fun playOnline(deviceId: String, channel: String, stream: Int) {
        // Launches playOnlineBody on the main thread with the channel, device id and stream.
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                playOnlineBody(activity, channel, deviceId, stream)
            }
        }
    }

    /**
     * 播放指定起始时间的录像
     *
     * @param deviceId  设备ID
     * @param channel   通道号
     * @param begin     录像开始时间
     * @param end       录像结束时间
     */
    @JavascriptInterface
    override fun playRecord(deviceId: String, channel: String, begin: Long, end: Long) {
        // Delegates with stream 1.
        playRecord(deviceId, channel, begin, end, 1)
    }

    /**
     * 播放指定起始时间的录像
     *
     * @param deviceId  设备ID
     * @param channel   通道号
     * @param begin     录像开始时间
     * @param end       录像结束时间
     * @param stream    码流
     */
    @JavascriptInterface
    override fun playRecord(deviceId: String, channel: String, begin: Long, end: Long, stream: Int) {
        // A plain record playback is playMediaRecord with the type fixed to
        // HwPlayerManager.PLAY_TYPE_LOCAL_RECORD.
        playMediaRecord(deviceId, channel, begin, end, HwPlayerManager.PLAY_TYPE_LOCAL_RECORD, stream)
    }

    /**
     * 截图并涂鸦
     *
     * @param callBack 截图回调SDID
     * @param folder   文件保存路径
     * @param id 唯一id
     * @param uploadUrl 上传地址
     */
    @JavascriptInterface
    override fun snapShotAndDoodle(callBack: String, uploadUrl: String, folder: String, id: Int) {
        // Launches the activity's snapShotAndDoodle extension on the main thread with the upload
        // URL, folder, callback name and id.
        Timber.e("snapShotAndDoodle uploadUrl-> $callBack $uploadUrl, folder-> $folder $id ${Thread.currentThread().id}")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.snapShotAndDoodle(this@JavaScriptBridge, uploadUrl, folder, callBack, id)
            }
        }
    }

    /**
     * 涂鸦
     *
     * @param callBack 涂鸦回调SDID
     * @param uploadUrl 上传地址
     * @param folder   文件保存路径
     * @param id 唯一id
     * @param url 图片地址/holosens/xxx.jpg
     */
    @JavascriptInterface
    override fun doodle(callBack: String, uploadUrl: String, folder: String, id: Int, url: String) {
        Timber.e("doodle uploadUrl-> $callBack $uploadUrl, folder-> $folder $id $url")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                doodleBody(
                    activity,
                    this@JavaScriptBridge,
                    uploadUrl,
                    folder,
                    callBack,
                    id,
                    url
                )
            }
        }
    }

    /**
     * 回调同步/异步方法
     * @param uuid 同步/异步的唯一数据
     * @param code 执行结果，0为成功
     * @param data 执行结果
     */
    @JavascriptInterface
    override fun funCallBack(uuid: String, code: Int, data: String) {
        // Code 0 resumes the waiting coroutine with data as its value. Any other code resumes it
        // with a Throwable whose message is data. A uuid with no entry is ignored.
        if (code == 0) {
            mMap[uuid]?.resumeWith(Result.success(data))
        } else {
            mMap[uuid]?.resumeWith(Result.failure(Throwable(data)))
        }
    }

    /**
     * Forwards to galleryHelper and returns whether it took the request code, so the host can pass
     * the result on otherwise.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        return galleryHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 扫码和涂鸦页面的返回结果
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true when the request code belongs to this bridge, telling the host not to
        // handle the result itself.
        Timber.e("onActivityResult->requestCode->$requestCode resultCode->$resultCode ")
        // After release, the two own request codes are still reported as handled, but nothing
        // runs.
        if (recycled) return requestCode == DOODLE_REQUEST || requestCode == QR_CODE
        return when (requestCode) {
            QR_CODE -> {
                // Both the scanned text under "data" and the callback name under "callBack" must
                // be present. Otherwise the result is dropped but still reported as handled.
                val result = data?.getStringExtra("data")
                val callBack = data?.getStringExtra("callBack")
                if (result != null && callBack != null) {
                    mActivity?.let { activity ->
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            // JavaScriptBridgeEvaluateCallback delivers the scanned text to the
                            // named page callback.
                            JavaScriptBridgeEvaluateCallback(activity, callBack, result, this@JavaScriptBridge).execute()
                        }
                    }
                }
                true
            }
            DOODLE_REQUEST -> {
                // With no pending request the result is swallowed; an existing request is
                // processed on the main thread.
                snapShotDoodleRequest?.also { request ->
                    mActivity?.let { activity ->
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            onActivityResultSnapShotBody(
                                activity,
                                resultCode,
                                data,
                                request,
                                this@JavaScriptBridge
                            )
                        }
                    }
                }
                true
            }
            else -> false
        }

    }

    /**
     * 涂鸦结果：上传涂鸦后的图片，回调服务器的应答，失败时回调 [DOODLE_ERROR]
     */
    private suspend fun onActivityResultSnapShotBody(
        activity: AppCompatActivity,
        resultCode: Int,
        data: Intent?,
        request: SnapShotDoodleRequest,
        bridge: JavaScriptBridge
    ) {
        // The pending request is cleared before the upload, so a later DOODLE_REQUEST result
        // cannot reuse it.
        snapShotDoodleRequest = null
        try {
            // The image path comes from the KEY_IMAGE_PATH extra and is kept only if that file
            // exists.
            val file = data?.getStringExtra(XDoodleDialogFragment.KEY_IMAGE_PATH)?.let { File(it) }?.takeIf { it.exists() }
            // Only RESULT_OK with an existing file uploads. A cancelled screen or missing file
            // leaves result null, and the page receives DOODLE_ERROR.
            val result = if (resultCode == Activity.RESULT_OK && file != null) {
                CommonApi.compressAndUpload(request.uploadUrl, request.folder, file)
            } else null
            // The callback receives the server answer or DOODLE_ERROR as its first argument and
            // the request id as its second. Both are inserted as raw script text by
            // evaluateCallBackObj.
            bridge.evaluateCallBackObj(request.callBack, result ?: DOODLE_ERROR, request.id)
        } catch (e: Exception) {
            // Failures in the upload or the callback are only logged; the page gets no callback in
            // that case.
            Timber.e(e)
        }
    }

    override fun release() {
        // Set first, so coroutines still running see the bridge as released and skip the WebView.
        recycled = true
        mActivity = null
        mHwPlayer = null
        mSwipeRefreshLayout = null
        // The WebView is recycled through its recycle extension.
        mWebView?.apply {
            recycle(true)
        }
        Timber.i("bind Activity $mActivity $this")
    }

    /**
     * @return 是否处理了返回键即web里是否返回，例如返回到#/home时，宿主需要退出时return false,否则返回true
     * */
    override fun goBack(): Boolean {
        Timber.e("goBack url-> ${mWebView?.url}")
        // A missing URL becomes "", which matches no root route and falls through to the history
        // check.
        val url = mWebView?.url?.lowercase(Locale.getDefault()) ?: ""
        // Root routes of the page (#/home, #/app, #/user, #/login, #/phonebook) return false so
        // the host closes the screen. Matching is on the lower-cased URL's end: ".../#/Home"
        // counts, but ".../#/home?x=1" does not.
        return if (url.endsWith("#/home") || url.endsWith("#/app") || url.endsWith("#/user") || url.endsWith(
                "#/login"
            ) || url.endsWith("#/phonebook")
        ) {
            false
        } else {
            // Otherwise steps back in the WebView history and returns true. With no history it
            // returns false as well.
            if (mWebView?.canGoBack() == true) {
                mWebView?.goBack()
                true
            } else false
        }
    }

    /**
     * 路由独立页
     *
     * @param name 路由独立页名字
     */
    override suspend fun route(name: String) = withContext(Dispatchers.Main.immediate) {
        // The mutex makes concurrent route calls run one after another, so two navigations cannot
        // interleave their URL checks and loads. Main.immediate skips a dispatch when already on
        // the main thread.
        mMutexRoute.withLock {
            val url = if (name.startsWith("https://") || name.startsWith("http://")) {
                if (!name.contains("token=")) {
                    if (name.contains("?")) {
                        name + "&token=${CoreServe.appToken}"
                    } else {
                        name + "?token=${CoreServe.appToken}"
                    }
                } else {
                    name
                }
            } else {
                // Relative routes resolve through the local project when BuildConfig.isLocal is
                // true.
                if (BuildConfig.isLocal) {
                    mLocalProject.routeUrl(name)
                } else {
                    mApplication.getSharedPreferences("debug", AppCompatActivity.MODE_PRIVATE)
                        ?.getString(
                            "debug_url",
                            null
                        )?.run {
                            if (name.startsWith("/")) {
                                "${this}/#${name}"
                            } else {
                                "${this}/#/${name}"
                            }
                        } ?: name
                }
            }
            // Skips loading when the resolved URL equals the current one, so repeated route calls
            // for the same page do not reload it.
            if (url != mWebView?.url) {
                mWebView?.apply {
                    blockLoadUrl(url)
                }
            }
        }
    }

    override suspend fun reload() = withContext(Dispatchers.Main) {
        // Shows the refresh spinner while blockReload runs and hides it afterward.
        mSwipeRefreshLayout?.isRefreshing = true
        mWebView?.apply {
            blockReload()
        }
        mSwipeRefreshLayout?.isRefreshing = false
    }

    override suspend fun evaluateCallBack(name: String, vararg params: Any?) =
        withContext(Dispatchers.Main) {
            // After release nothing is sent to the page.
            if (recycled) return@withContext
            val sb = StringBuilder()
            // Builds a comma-separated argument list: strings are wrapped in single quotes after
            // escapeJs, and everything else is appended through toString. For name "cb" and params
            // ("it's", 3, null), the script is javascript:cb('it\'s',3,null).
            params.forEachIndexed { index, any ->
                if (index >= 1) sb.append(",")
                // escapeJs replaces backslashes first, so the backslashes it adds for quotes and
                // line breaks are not doubled again. It also escapes U+2028 and U+2029, which
                // older JavaScript engines treat as line ends inside a string literal.
                if (any is String) {
                    sb.append("'").append(any.escapeJs()).append("'")
                } else {
                    sb.append(any)
                }
            }
            val sd = "$name($sb)"
            val script = sd.toScript()
            Timber.i("evaluateCallBack $script")
            mWebView?.evaluateJavascript(script, null)
        }

    /**
     * 转义为可放进单引号JS字符串里的内容
     */
    private fun String.escapeJs(): String = this
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\u2028", "\\u2028")
        .replace("\u2029", "\\u2029")

    /**
     * Serializes route. It is initialized at construction like any other property, so its place
     * after route in the class does not matter.
     */
    private val mMutexRoute = Mutex()

    /**
     * Returns PushUtil.getMobileDeviceType unchanged; apply only logs it.
     */
    @JavascriptInterface
    override fun getPushType() = PushUtil.getMobileDeviceType().apply {
        Timber.i("getPushType $this")
    }

    /**
     * runBlocking on IO holds the page's bridge thread until pushTokenBody finishes, which lets
     * JavaScript receive the token as a plain synchronous return value.
     */
    @JavascriptInterface
    @Throws(InterruptedException::class)
    override fun getPushToken(): String = runBlocking(Dispatchers.IO) { pushTokenBody() }

    @JavascriptInterface
    override fun getDeviceType() = 0

    @JavascriptInterface
    override fun getVersionName(): String = "1.0.1"


    /**
     * 设置下拉刷新
     * @param isEnable 是否能下拉刷新
     */
    @JavascriptInterface
    override fun setRefreshEnable(isEnable: Boolean) {
        // Turns pull-to-refresh on or off through setRefreshEnableBody on the main thread.
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                setRefreshEnableBody(activity, this@JavaScriptBridge, isEnable)
            }
        }
    }

    /**
     * 跳转一个页面
     * @param route 参数
     * @param isClose 是否关闭当前页
     */
    @JavascriptInterface
    override fun openPage(route: String, isClose: Boolean) {
        // Opens the route through openPageBody; isClose asks for the current screen to close as
        // well.
        Timber.i("openPage=>$isClose,$route")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                openPageBody(activity, route, isClose)
            }
        }
    }

    /**
     *关闭当前界面
     */
    @JavascriptInterface
    override fun closePage() {
        // Closes the bound activity through ClosePageJob on the main thread.
        Timber.e("closePage ${mActivity?.javaClass?.name}")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                ClosePageJob(activity).run()
            }
        }
    }

    /**
     *关闭之上的的[page]张页面
     */
    @JavascriptInterface
    override fun closePage(page: Int) {
        // Hands the page count to ClosePageByPageJob on the main thread.
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                ClosePageByPageJob(activity, page).run()
            }
        }
    }

    @JavascriptInterface
    override fun jumpLogin(route: String) {
        Timber.i("jumpLogin->$route loginActivityOpened =>${loginActivityOpened} ")
        // compareAndSet lets only the first caller through. While a login flow is open, further
        // jumpLogin calls from any page are ignored until loginSuccess or logout resets the flag.
        if (loginActivityOpened.compareAndSet(false, true)) {
            mActivity?.let { activity ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    jumpLoginBody(activity, route, this@JavaScriptBridge)
                }
            }
        }
    }

    override fun onResume() {
        Timber.i("onResume")
        // A released bridge ignores lifecycle events.
        if (recycled) return
        //判断是否处于后台，如果是才发送
        if (resume.compareAndSet(false, true)) {
            "onResume()".toScript().also {
                // Only a paused-then-resumed transition sends onResume() to the page. The flag
                // starts true, so the first onResume after bind sends nothing, while onPause
                // followed by onResume sends it once.
                Timber.e(it)
                mWebView?.evaluateJavascript(it, null)
            }
        }
    }

    override fun onPause() {
        Timber.i("onPause")
        // Marks the screen as in the background, so the next onResume notifies the page.
        resume.set(false)
    }


    /**
     * 显示Toast通知横幅
     * @param title   标题
     * @param content 内容
     */
    @JavascriptInterface
    override fun toastBanner(title: String, content: String) {
        // Shows the banner through AppApplication directly, on the calling thread.
        AppApplication.toastBanner(title, content)
    }


    /**
     * 选择图片
     */
    @JavascriptInterface
    override fun selectPic(callBack: String) {
        // Uses factor 1.0f.
        selectPic(1.0f, callBack)
    }


    /**
     * 选择图片
     */
    @JavascriptInterface
    override fun selectPic(factor: Float, callBack: String) {
        // SelectPicTask runs on the main thread with the factor and the callback name.
        Timber.i("selectPic->$factor  $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                SelectPicTask(activity, this@JavaScriptBridge, factor, callBack).run()
            }
        }
    }


    /**
     * 分享图片
     * @param value 图片base64
     */
    @JavascriptInterface
    override fun sharePic(value: String) {
        // Shares with an empty title.
        sharePic("", value)
    }

    /**
     * 分享图片
     * @param title 标题
     * @param value  图片base64
     */
    @JavascriptInterface
    override fun sharePic(title: String, value: String) {
        Timber.i("sharePic->")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                sharePicBody(activity, value, title)
            }
        }
    }

    /**
     * 读取要base64的图片并且压缩
     * @param filePath 文件路径 Android：例如 local:///sdcard/tencent/QQfile
     * @return 文件base64; "" for a path outside shared storage and the app's own external files
     * (where picked pictures are kept), such as the app's private files
     */
    @JavascriptInterface
    override fun readFile(filePath: String): String? {
        // Any exception, such as a missing file or failed compression, makes the result "".
        return try {
            val src = File(filePath.replace("local://", ""))
            // The allowed roots are shared external storage and the app's external files
            // directory; listOfNotNull drops the latter when it is unavailable.
            val roots = listOfNotNull(Environment.getExternalStorageDirectory(), mApplication.getExternalFilesDir(null))
            // canonicalPath resolves ".." and symbolic links, so a path is judged by where it
            // really points.
            val path = src.canonicalPath
            // The separator suffix requires the file to sit inside a root. "/sdcard2/x" is not
            // taken as under "/sdcard", and a root itself is rejected.
            if (roots.none { path.startsWith(it.canonicalPath + File.separator) }) return ""
            val srcPath = src.absolutePath
            val dir = src.parent
            // The compressed copy goes next to the source as temp_<name>: /sdcard/DCIM/a.jpg
            // yields /sdcard/DCIM/temp_a.jpg.
            val tempName = "temp_${src.name}"
            val temp = File(dir, tempName)
            // SelfEngine compresses at quality 90 and returns the file that is then read.
            val file = SelfEngine(srcPath, temp).compress(90)
            // Reads the whole file and base64-encodes it with NO_WRAP (no line breaks). The result
            // is prefixed with a JPEG data URI header so the page can use it directly as an image
            // source.
            val fileContent: String = FileInputStream(file).source().buffer().use { source ->
                "data:image/jpeg;base64," + Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP)
            }
            // Deletes the file that was read once its content is in memory.
            file.delete()
            fileContent
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 获取系统信息
     * @param key 游标
     * @return json 格式的value或者为NULL
     */
    @JavascriptInterface
    override operator fun get(key: String) = keyStorage[key]

    /**
     * 设置系统信息
     * @param key 游标
     * @param value 值
     */
    @JavascriptInterface
    override fun put(key: String, value: String) {
        // Overwrites any earlier value; get returns null for a key never put or already removed.
        keyStorage[key] = value
    }

    @JavascriptInterface
    override fun remove(key: String) {
        keyStorage.remove(key)
    }

    /**
     * 登录成功，保存token、我的信息等；
     *
     * @param appToken
     * @param account
     * @param password
     */
    @JavascriptInterface
    override fun loginSuccess(
        appToken: String?,
        account: String?,
        password: String?,
        name: String?,
        face: String?
    ) {
        // Clears the login guard first, so a later jumpLogin can open login again.
        loginActivityOpened.set(false)
        // The token and password are kept out of the log.
        Timber.i("loginSuccess(***,$account,***,$name,$face)")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                // A null token or account is passed on as "".
                JavaScriptBridgeLoginSuccess(activity, appToken ?: "", account ?: "", name, face).execute()
            }
        }
    }

    /**
     * 选择年月日
     */
    @JavascriptInterface
    override fun selector(json: String) {
        // SelectorTask receives the raw JSON and the bridge on the main thread.
        Timber.i("selector->$json")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                SelectorTask(activity, json, this@JavaScriptBridge).run()
            }
        }
    }

    @JavascriptInterface
    override fun requestLocation(callBack: String?) {
        Timber.i("requestLocation->$callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                // Exceptions, such as a SecurityException from the location manager, are logged
                // and no callback is made.
                try {
                    // 最近一次已知的位置，无权限或无位置时回调 undefined
                    val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // Location is read only when the fine-location permission request succeeds.
                    val location = if (Permission(activity).request(Manifest.permission.ACCESS_FINE_LOCATION))
                        // Takes the last known fix from each enabled provider and keeps the newest
                        // by time. Providers without a fix are skipped, so if none has one the
                        // value is null.
                        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                    else null
                    // The JSON object text is inserted raw into the call, so the page receives an
                    // object with longitude and latitude; with no location it receives undefined.
                    evaluateCallBackObj(callBack, location?.let { JSON.toJson(mapOf("longitude" to it.longitude, "latitude" to it.latitude)) })
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    @JavascriptInterface
    override fun showLoading() {
        Timber.i("showLoading ")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch {
                // lifecycleScope launches on Main.immediate by default, so the dialog is shown on
                // the main thread; the plain variant above passes a null message.
                mDialogFragmentProgress.tryShow(null, activity.supportFragmentManager)
            }
        }
    }

    @JavascriptInterface
    override fun showLoading(message: String) {
        Timber.i("showLoading $message")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch {
                mDialogFragmentProgress.tryShow(message, activity.supportFragmentManager)
            }
        }
    }

    @JavascriptInterface
    override fun hideLoading() {
        Timber.i("hideLoading")
        // Dismisses this bridge's progress dialog.
        mActivity?.lifecycleScope?.launch {
            mDialogFragmentProgress.tryDismiss()
        }
    }


    @JavascriptInterface
    override fun refreshParent() {
        mActivity?.apply {
            // Runs on the calling thread without a dispatch. The previous activity is refreshed
            // only when it implements IRefresh.
            val preActivity = AppApplication.getPreActivity(this)
            if (preActivity != null && preActivity is IRefresh) {
                preActivity.refresh()
            }
        }
    }

    @JavascriptInterface
    override fun viewPicture(json: String) {
        Timber.i("viewPicture-> $json")
        // Only a caller that finds the flag false launches the viewer.
        if (viewPictured.compareAndSet(false, true)) {
            mActivity?.let { activity ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    viewPictureBody(activity, json)
                }
            }
            viewPictured.set(false)
        }
    }


    /**
     * 上传一个文件
     *
     * @param id        唯一ID
     * @param url       上传URL
     * @param folder    子文件目录
     * @param localFile 本地文件
     * @param callBack   JS回调函数名称
     */
    @JavascriptInterface
    override fun uploadImage(id: String, url: String, folder: String, localFile: String, callBack: String?) {
        // activity.uploadImageTask gets the id, callback, local path, folder and URL on the main
        // thread.
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.uploadImageTask(this@JavaScriptBridge, id, callBack, localFile, folder, url)
            }
        }
    }

    @JavascriptInterface
    override fun scanQRCode(callBack: String) {
        // ScanQrCodeTask runs with the callback name on the main thread.
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                ScanQrCodeTask(activity, callBack).run()
            }
        }
    }

    /**
     * 保存数值
     *
     * @param key   键
     * @param value 值
     */
    @JavascriptInterface
    override fun setStorage(key: String, value: String?) {
        Timber.i("setStorage=> $key $value")
        // A null value, or no store before init, writes nothing.
        if (value
        != null
        && mStorage
        != null
        ) {
            // apply writes to disk asynchronously but updates the in-memory copy at once, so a
            // getStorage right after sees the value.
            mStorage?.edit()?.apply {
                putString(key, value)
                apply()
            }
        }
        // Independently of the store, a non-empty "companyId" also launches setCompanyIdBody, even
        // when mStorage is null.
        if (key == "companyId" && !value.isNullOrEmpty()) {
            mActivity?.lifecycleScope?.launch {
                setCompanyIdBody(value)
            }
        }
    }

    /**
     * 获取保存的数值
     *
     * @param key 键
     * @return 值
     */
    @JavascriptInterface
    @Throws(InterruptedException::class)
    override fun getStorage(key: String): String? {
        // "ImToken" is not read from the store. The bridge thread blocks while
        // getStorageImTokenBody runs on IO, and its result is returned.
        return if (key == "ImToken") {
            runBlocking(Dispatchers.IO) { getStorageImTokenBody() }
        } else {
            // Any other key reads the preferences through core.common.get; a missing value or
            // missing store gives "".
            val s = mStorage?.get(key)
            Timber.i("getStorage=> $key $s ")
            s ?: ""
        }

    }

    /**
     * 移除指定key
     *
     * @param key
     */
    @JavascriptInterface
    override fun removeStorage(key: String) {
        // Removes the key with apply; with no store nothing happens.
        mStorage?.edit()?.apply {
            remove(key)
            apply()
        }
        Timber.i("removeStorage=> $key ")
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    override fun logout() {
        // Clears the login guard before logging out, so the next jumpLogin can proceed.
        loginActivityOpened.set(false)
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                JavaScriptBridgeLogout(activity, this@JavaScriptBridge).execute()
            }
        }
    }

    /**
     * 跳转h5
     *
     * @param json
     */
    @JavascriptInterface
    override fun openH5(json: String) {
        // JavaScriptBridgeOpenH5 receives the raw JSON on the main thread.
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                JavaScriptBridgeOpenH5(activity, json).execute()
            }
        }
    }

    /**
     * 获取公司列表
     *
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun getCompanyList(callBack: String?) {
        // Callback-only form. The forceUpdate overload below goes through loadCompanyListForced
        // instead.
        Timber.i("getCompanyList=> $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                getCompanyListBody(activity, this@JavaScriptBridge, callBack)
            }
        }
    }

    /**
     * 获取公司列表
     *
     * @param forceUpdate 是否强制刷新
     * @param callBack 回调
     */
    @JavascriptInterface
    fun getCompanyList(forceUpdate: Boolean, callBack: String) {
        // Declared on this class only, not as an override of IJavaScriptBridge.
        Timber.i("getCompanyList=> $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.loadCompanyListForced(this@JavaScriptBridge, forceUpdate, callBack)
            }
        }
    }

    /**
     * 查询部门列表
     *
     * @param companyId    公司ID
     * @param departmentId 部门ID
     * @param callBack     回调
     */
    @JavascriptInterface
    override fun queryDepartmentList(companyId: Long, departmentId: Long, callBack: String) {
        // Forwards both ids and the callback name to queryDepartmentListBody on the main thread.
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                queryDepartmentListBody(activity, companyId, departmentId, this@JavaScriptBridge, callBack)
            }
        }
    }

    /**
     * 按关键词查询组织
     *
     * @param keyword  关键词
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun queryOrganizationLike(keyword: String, callBack: String?) {
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                queryOrganizationLikeBody(activity, keyword, this@JavaScriptBridge, callBack)
            }
        }
    }

    /**
     * 刷新我的消息
     *
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun getMessageListData(callBack: String) {
        Timber.i("getMessageListData  $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                getMessageListDataBody(activity, this@JavaScriptBridge, callBack)
            }
        }
    }

    /**
     * 创建话题
     *
     * @param users 参与人员Array类型
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun createTopic(users: String, callBack: String) {
        // users is the page's array text, passed to CreateTopicJob without parsing here.
        Timber.i("createTopic $users $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                CreateTopicJob(activity, this@JavaScriptBridge, callBack, users).run()
            }
        }
    }

    /**
     * 退出话题
     *
     * @param topicId 话题Id
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun quitTopic(topicId: String, callBack: String) {
        Timber.i("quitTopic $topicId $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                quitTopicBody(activity, this@JavaScriptBridge, callBack, topicId)
            }
        }
    }

    /**
     * 踢出指定用户
     *
     * @param topicId  话题Id
     * @param users    用户
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun kickOutTopic(topicId: String, users: String, callBack: String) {
        Timber.i("kickOutTopic $topicId $users $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                kickOutTopicBody(activity, this@JavaScriptBridge, callBack, topicId, users)
            }
        }
    }

    /**
     * 发送消息
     *
     * @param topicId  话题Id
     * @param content  消息内容
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun sendMessageText(topicId: String, content: String, callBack: String) {
        Timber.i("sendMessageText $topicId $content $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                sendMessageTextBody(activity, this@JavaScriptBridge, callBack, topicId, content)
            }
        }
    }


    /**
     * 添加话题成员
     *
     * @param topicId  群组
     * @param users    人员Id
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun addTopicUser(topicId: String, users: String, callBack: String) {
        Timber.i("addTopicUser $topicId $users $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                addTopicUserBody(activity, this@JavaScriptBridge, callBack, topicId, users)
            }
        }
    }

    /**
     * 修改群名称
     *
     * @param topicId  群ID
     * @param name     群聊名称
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun setTopicName(topicId: String, name: String, callBack: String) {
        Timber.i("setTopicName $topicId $name  $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                setTopicNameBody(activity, this@JavaScriptBridge, callBack, topicId, name)
            }
        }
    }

    /**
     * 设置群主权限
     *
     * @param topicId  群ID
     * @param username 人员
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun changeTopicManager(topicId: String, username: String, callBack: String) {
        Timber.i("changeTopicManager $topicId $username $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                ChangeTopicManagerJob(activity, this@JavaScriptBridge, callBack, topicId, username).run()
            }
        }
    }

    /**
     * 设置群消息提醒
     *
     * @param topicId  群ID
     * @param enable   提醒状态
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun setTopicNotify(topicId: String, enable: Int, callBack: String) {
        Timber.i("setTopicNotify $topicId $enable $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.setTopicNotify(this@JavaScriptBridge, callBack, topicId, enable)
            }
        }
    }

    /**
     * 设置群消息保存
     *
     * @param topicId  群ID
     * @param enable   提醒状态
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun setTopicReserved(topicId: String, enable: Int, callBack: String) {
        Timber.i("setTopicReserved $topicId $enable  $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.setTopicReserved(this@JavaScriptBridge, callBack, topicId, enable)
            }
        }
    }

    /**
     * 设置消息置顶
     *
     * @param topicId  群ID
     * @param enable   提醒状态
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun setTopicFixTop(topicId: String, enable: Int, callBack: String) {
        Timber.i("setTopicFixTop $topicId $enable  $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                setTopicFixTopBody(activity, this@JavaScriptBridge, callBack, topicId, enable)
            }
        }
    }

    /**
     * 获取群详情
     *
     * @param topicId  群ID
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun getTopic(topicId: String, callBack: String) {
        Timber.i("getTopic $topicId   $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                getTopicBody(activity, this@JavaScriptBridge, callBack, topicId)
            }
        }
    }

    /**
     * 清空消息
     *
     * @param topicId  群ID
     */
    @JavascriptInterface
    override fun clearMessage(topicId: String) {
        // ClearMessageJob takes only the topic id; no callback reaches the page.
        Timber.i("clearMessage $topicId")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                ClearMessageJob(activity, topicId).run()
            }
        }
    }

    /**
     * 查询聊天记录
     *
     * @param topicId   群ID
     * @param keyword   关键词
     * @param callBack  回调
     */
    @JavascriptInterface
    override fun queryChatHistory(topicId: String, keyword: String, callBack: String) {
        Timber.i("queryChatHistory=> $topicId $keyword $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                queryChatHistoryBody(activity, this@JavaScriptBridge, callBack, topicId, keyword)
            }
        }
    }

    /**
     * 获取收藏
     *
     * @param callBack  回调
     */
    @JavascriptInterface
    override fun getReservedTopic(callBack: String) {
        Timber.i("getReservedTopic $callBack ")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                getReservedTopicBody(activity, this@JavaScriptBridge, callBack)
            }
        }
    }

    /**
     * 查询会话成员人员列表
     *
     * @param topicId  会话topicId
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun queryTopicUser(topicId: String, callBack: String) {
        Timber.i("queryTopicUser-> $topicId $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                queryTopicUserBody(activity, this@JavaScriptBridge, callBack, topicId)
            }
        }
    }

    /**
     * 上传图片
     *
     * @param paths    上传图片路径集合 Array类型
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun uploadFile(paths: String, callBack: String) {
        // paths is the page's array text, passed to uploadFileTask without parsing here.
        Timber.i("uploadFile-> $paths $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.uploadFileTask(this@JavaScriptBridge, callBack, paths)
            }
        }
    }

    /**
     * 清空通讯录缓存
     */
    @JavascriptInterface
    override fun clearAddressData() {
        Timber.i("clearAddressData")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                ClearAddressDataJob(activity).run()
            }
        }
    }

    /**
     * 查询会话消息列表
     *
     * @param topicId  会话topicId
     * @param minId    下拉偏移Id
     * @param size     获取个数
     * @param callBack 回调
     */
    @JavascriptInterface
    override fun queryMessageList(topicId: String, minId: String, size: Int, callBack: String?) {
        // callBack may be null here and is passed on as it is.
        Timber.i("queryMessageList $topicId $minId $size $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                queryMessageListBody(activity, this@JavaScriptBridge, callBack, topicId, minId, size)
            }
        }
    }

    @JavascriptInterface
    override fun allMessageUnreadNumber(callBack: String) {
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                allMessageUnreadNumberBody(activity, this@JavaScriptBridge, callBack)
            }
        }
    }

    /**
     * The one-argument form goes through updateMessageStateBody; the two-argument form below adds
     * a message id and uses updateMessageStateMsgBody.
     */
    @JavascriptInterface
    override fun updateMessageState(topicId: String) {
        Timber.i("updateMessageState $topicId ")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                updateMessageStateBody(activity, topicId)
            }
        }
    }

    @JavascriptInterface
    override fun updateMessageState(topicId: String, msgId: String) {
        Timber.i("updateMessageState $topicId $msgId ")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                updateMessageStateMsgBody(activity, topicId, msgId)
            }
        }
    }

    @JavascriptInterface
    override fun queryEmployeeInfo(companyId: String, phone: String, callBack: String) {
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                queryEmployeeInfoBody(activity, this@JavaScriptBridge, callBack, companyId, phone)
            }
        }
    }

    /**
     * SaveImageTask receives the value exactly as the page sent it.
     */
    @JavascriptInterface
    override fun saveImage(value: String) {
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                SaveImageTask(activity, value).run()
            }
        }
    }

    /**
     * Takes the same path as openPlayer's general branch; the alarm route is not singled out here.
     */
    @JavascriptInterface
    override fun openPlayerAndRecord(route: String) {
        Timber.i("openPlayerAndRecord $route")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                openPlayerBody(activity, route)
            }
        }
    }

    /**
     * 播放历史/告警录像
     *
     * @param deviceId  设备ID
     * @param channel   通道号
     * @param begin     录像开始时间
     * @param end       录像结束时间
     * @param type      录像类型
     */
    @JavascriptInterface
    override fun playMediaRecord(
        deviceId: String,
        channel: String,
        begin: Long,
        end: Long,
        type: Int
    ) {
        // Delegates with stream 1.
        playMediaRecord(deviceId, channel, begin, end, type, 1)
    }

    /**
     * 播放历史/告警录像
     *
     * @param deviceId  设备ID
     * @param channel   通道号
     * @param begin     录像开始时间
     * @param end       录像结束时间
     * @param type      录像类型
     * @param stream    码流
     */
    @JavascriptInterface
    override fun playMediaRecord(
        deviceId: String,
        channel: String,
        begin: Long,
        end: Long,
        type: Int,
        stream: Int
    ) {
        // begin and end are formatted with HWUtils.format only for the log; the raw Long values go
        // to playMediaRecordBody.
        Timber.i("playMediaRecord deviceId:$deviceId channel:$channel begin:${HWUtils.format.format(begin)} end:${HWUtils.format.format(end)} type:${type} stream:${stream}")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                playMediaRecordBody(activity, channel, type, deviceId, stream, begin, end)
            }
        }
    }

    /**
     * 按最大Id向后查询会话消息列表
     *
     * @param topicId
     * @param maxId 最大Id
     * @param size  页数
     * @param callBack 回调
     */
    @JavascriptInterface
    fun queryMessageListAsc(topicId: String, maxId: String, size: Int, callBack: String) {
        // Declared on this class only. It pages forward from maxId, where queryMessageList takes a
        // minId.
        Timber.i("queryMessageListAsc $topicId $maxId $size $callBack")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                queryMessageListAscBody(activity, this@JavaScriptBridge, callBack, topicId, maxId, size)
            }
        }

    }

    /**
     * Runs the page's getUploadImgUrl() and suspends until UploadImgCallback resumes the
     * continuation; a released bridge returns null at once.
     */
    override suspend fun getUploadImgUrl() = withContext(Dispatchers.Main) {
        if(recycled) return@withContext null
        suspendCancellableCoroutine<String?> { c ->
            val sd = "getUploadImgUrl()"
            val script = sd.toScript()
            // evaluateJavascript delivers the script's return value to the callback on the main
            // thread as a JSON-encoded string.
            mWebView?.evaluateJavascript(script, UploadImgCallback(this@JavaScriptBridge, c))
        }
    }

    @JavascriptInterface
    fun openGuideApp(longitude: String, latitude: String, title: String, content: String) {
        // If either coordinate fails to parse, both are set to -1.0 so the range check below
        // rejects them.
        var lng: Double
        var lat: Double
        try {
            lng = longitude.toDouble()
            lat = latitude.toDouble()
        } catch (e: Exception) {
            lng = -1.0
            lat = -1.0
        }
        // Only positive values pass: "116.4" and "39.9" continue, while "0", a negative value or
        // "abc" shows a toast and stops.
        if (lat <= 0 || lng <= 0) {
            "经纬度错误".toast()
            return
        }
        // JavaScriptBridgeOpenGuide gets both the raw strings and the parsed numbers.
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                JavaScriptBridgeOpenGuide(
                    activity,
                    latitude,
                    longitude,
                    this@JavaScriptBridge,
                    lng,
                    lat,
                    title,
                    content
                ).execute()
            }
        }
    }

    @JavascriptInterface
    fun openGuideApp(longitude: String, latitude: String, title: String) {
        // Uses the title as the content too.
        openGuideApp(longitude, latitude, title, title)
    }

    /**
     * resolveActivity returns null when no installed activity accepts the intent.
     */
    private fun hasIntent(activity: Activity, intent: Intent): Boolean {
        val packageManager = activity.packageManager
        return intent.resolveActivity(packageManager) != null
    }

    internal fun openBaiduUri(activity: Activity, longitude: Double, latitude: Double, title: String, content: String) {
        // Latitude comes before longitude in the location parameter, and the coordinates are used
        // as given, without conversion.
        val uri =
            "baidumap://map/marker?location=$latitude,$longitude&title=$title&content=$content&traffic=on&src=com.lanrolor.holosens.op"
        val intent = Intent()
        intent.data = Uri.parse(uri)
        // When nothing handles the scheme, a toast asks the user to install the app and nothing
        // starts.
        if (!hasIntent(activity, intent)) {
            // 没有安装这个APP
            AppApplication.toast("请先安装百度地图!")
            return
        }
        // A failure to start the activity is printed and otherwise ignored.
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun openGaodeUri(activity: Activity, longitude: Double, latitude: Double, title: String, content: String) {
        val intent = Intent()
        intent.addCategory(Intent.CATEGORY_DEFAULT)

        // Coordinates go through GPSUtil.bd09_To_Gcj02 with latitude first; element 0 fills lat
        // and element 1 fills lon below.
        val latlon = GPSUtil.bd09_To_Gcj02(latitude, longitude)

        // Only title goes into this URI, as poiname; content is not used.
        val uri =
            "androidamap://viewMap?dev=0&lat=${latlon[0]}&lon=${latlon[1]}&poiname=$title&sourceApplication=com.lanrolor.holosens.op"

        intent.data = Uri.parse(uri)
        if (!hasIntent(activity, intent)) {
            // 没有安装这个APP
            AppApplication.toast("请先安装高德地图!")
            return
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun openTencentUri(activity: Activity, longitude: Double, latitude: Double, title: String, content: String) {
        val intent = Intent()
        // Same conversion as openGaodeUri. The marker's coord lists element 0, then element 1, and
        // content fills addr.
        val latlon = GPSUtil.bd09_To_Gcj02(latitude, longitude)

        val uri =
            "qqmap://map/marker?marker=coord:${latlon[0]},${latlon[1]};title:$title;addr:$content&referer=YOUR_TENCENT_MAP_KEY"
        intent.data = Uri.parse(uri)
        if (!hasIntent(activity, intent)) {
            // 没有安装这个APP
            AppApplication.toast("请先安装腾讯地图!")
            return
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    override fun openBaiduMap(data: String) {
        Timber.i("openBaiduMap $data")
        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    // data: {"longitude","latitude","title","content"}
                    val map: Map<String, String> = JSON.fromJson(data, object : TypeToken<Map<String, String>>() {}.type)
                    openBaiduUri(activity, map.getValue("longitude").toDouble(), map.getValue("latitude").toDouble(), map["title"] ?: "", map["content"] ?: "")
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }


}

/**
 * Opens the doodle editor as a full-screen dialog over the bound activity; without an activity
 * nothing happens.
 */
internal suspend fun JavaScriptBridge.showDoodleDialog(path: String) {
    withContext(Dispatchers.Main) {
        mActivity?.let {
            // Editor settings: full screen, the image at path, red paint and scaling of items
            // enabled.
            val params = DoodleParams()
            params.mIsFullScreen = true
            params.mImagePath = path
            params.mPaintColor = Color.RED
            params.mSupportScaleItem = true
            val fragment = XDoodleDialogFragment()
            // The fragment is given this bridge as its mJavaScriptBridge.
            fragment.mJavaScriptBridge = this@showDoodleDialog
            val bundle = Bundle()
            bundle.putParcelable(XDoodleDialogFragment.KEY_PARAMS, params)
            fragment.arguments = bundle
            // The params travel in the arguments bundle under KEY_PARAMS, and the dialog is shown
            // with tag "doodle".
            fragment.show(it.supportFragmentManager, "doodle")
        }
    }
}

/**
 * Compresses src at quality 60 on IO into temp_<name> beside it and returns SelfEngine's result
 * file.
 */
private suspend fun compressFile(src: File): File = withContext(Dispatchers.IO) {
    SelfEngine(
        src.absolutePath,
        File(src.parent, "temp_${src.name}")
    ).compress(60)
}

/**
 * Renders value as a 500x500 QR bitmap and saves it under parent as a JPEG named by the current
 * time in milliseconds. Returns that file, or null on any failure.
 */
internal suspend fun decodeFileByQrFrom(parent: File, value: String): File? =
    withContext(Dispatchers.IO) {
        Timber.i("decodeFileFrom-> ${parent.absolutePath}")
        Timber.i("decodeFileFrom-> $value")
        var bitmap: Bitmap? = null
        try {
            // Missing directories are created; if that fails, null is returned before any bitmap
            // exists.
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return@withContext null
                }
            }
            bitmap = CodeUtils.createImage(value, 500, 500, null)
            val file = File(parent, "${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use {
                // Writes at JPEG quality 100; use closes the stream even when compress throws.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            return@withContext file
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The bitmap is recycled on every path, after compression has written it.
            bitmap?.recycle()
        }
        return@withContext null
    }

/**
 * Prefixes a script with "javascript:" before it is passed to evaluateJavascript.
 */
internal fun String.toScript(): String {
    return "javascript:$this"
}

/**
 * Unlike evaluateCallBack, parameters go in raw, so each must already be valid JavaScript, such as
 * JSON or a number; null becomes undefined. Name "cb" with ("{\"a\":1}", null, 2) gives
 * javascript:cb({"a":1},undefined,2), while a bare string abc would be read as a variable name.
 */
internal suspend fun JavaScriptBridge.evaluateCallBackObj(name: String?, vararg params: Any?) =
    withContext(Dispatchers.Main) {
        if (recycled) return@withContext
        val builder = StringBuilder()
        for (param in params) {
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            if (param == null) {
                builder.append("undefined")
            } else {
                builder.append(param)
            }
        }
        val script = "$name($builder)".toScript()
        Timber.i("evaluateCallBack $script")
        mWebView?.evaluateJavascript(script, null)
    }

/**
 * Stores "userInfoChange" = "1" through setStorage, then calls the page's AddressUpdata() with no
 * arguments.
 */
fun JavaScriptBridge.notifyOrganizationChange() {
    mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
        try {
            setStorage("userInfoChange", "1")
            evaluateCallBackObj("AddressUpdata")
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}

/**
 * data goes in raw, so it must be JavaScript text such as JSON; the page receives it through
 * acceptMessage.
 */
fun JavaScriptBridge.notifyMessageChange(data: String) {
    mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
        try {
            evaluateCallBackObj("acceptMessage", data)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}

/**
 * Same pattern as notifyMessageChange, calling the page's topicUserUpdata with data inserted raw.
 */
fun JavaScriptBridge.notifyTopicChange(data: String) {
    mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
        try {
            evaluateCallBackObj("topicUserUpdata", data)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
