/*
 * Keeps a process-wide reference to the application, tracks activities through one shared
 * lifecycle callback object, and exposes static helpers for closing pages, finding the previous
 * activity, holding a pending push route, sharing an image and showing toasts. onCreate registers
 * the callbacks, wraps the uncaught-exception handler, starts core services and crash reporting,
 * and launches two main-thread collectors. Those collectors turn strings and ToastInfo values
 * emitted through the companion into custom Toast views. Heavier setup runs later in startUp,
 * which reads mApplication, so onCreate must have run before it.
 */
package com.lanrolor.holosens.op

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.multidex.MultiDexApplication

import cn.finalteam.galleryfinal.CoreConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.ThemeConfig

import com.lanrolor.holosens.op.webkit.JavaScriptBridge
import com.tencent.bugly.crashreport.CrashReport

import core.download.DownLoadManager
import core.serve.CoreServe

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

import valvozo.push.PushUtil

class AppApplication : MultiDexApplication(), CoroutineScope {
    /**
     * Coroutines launched on the application, including the toast collectors, run on the main
     * thread, where the Toast views are built and shown.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main

    companion object {
        /**
         * Assigned in onCreate; being lateinit, reading it earlier (startUp, showShareImage)
         * throws.
         */
        lateinit var mApplication: AppApplication
        /**
         * Holds a single route: a second pushJump before getJump replaces the first.
         */
        private var pushJump: String? = null
        internal val mAppLifecycleCallbacks = AppLifecycleCallbacks()
        /**
         * With no replay, a message emitted while no collector is subscribed is dropped. tryEmit
         * never fails here: a slow collector keeps at most 3 pending, and a fourth pushes out the
         * oldest.
         */
        private val toast = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 3, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        private val toastBanner = MutableSharedFlow<ToastInfo>(replay = 0, extraBufferCapacity = 3, onBufferOverflow = BufferOverflow.DROP_OLDEST)

        /**
         * True only when exactly one activity is tracked; an empty list gives false.
         */
        fun isIndexTop() = mAppLifecycleCallbacks.activityList.size == 1
        fun isIndexFront() = mAppLifecycleCallbacks.indexActivityState

        fun pushJump(route: String) {
            pushJump = route
        }

        /**
         * Read-once: the route is cleared, so a second call returns null until pushJump stores
         * another.
         */
        fun getJump(): String? {
            val re = pushJump
            pushJump = null
            return re
        }

        fun toast(msg: String) {
            toast.tryEmit(msg)
        }

        fun toastBanner(title: String, content: String) {
            toastBanner.tryEmit(ToastInfo(title, content, 1))
        }

        suspend fun startUp() {
            mApplication.startUp()
        }

        /**
         * Lets closePage, whose loop runs on IO, hop to the main thread for each finish.
         */
        internal suspend fun Activity.suspendFinish() {
            withContext(Dispatchers.Main) {
                finish()
            }
        }

        // Finishes up to [count] activities, starting from the top of the stack
        suspend fun closePage(count: Int) {
            withContext(Dispatchers.IO) {
                // Walks from the last index down and removes before finishing, so lower indices
                // stay valid. Example: 4 tracked, count 2 removes indices 3 then 2; count 0
                // finishes nothing; count 9 stops once i drops below 0.
                var i = mAppLifecycleCallbacks.activityList.size - 1
                var j = 1
                while (i >= 0 && j <= count) {
                    val activity = mAppLifecycleCallbacks.activityList.removeAt(i)
                    activity.suspendFinish()
                    j++
                    i--
                }
            }
        }

        /**
         * Returns the entry just before this activity in the tracked list, e.g. for [A, B, C], C
         * gives B and A gives null. return@run leaves the loop at the match; if the activity is
         * absent, the last entry is returned.
         */
        val Activity.preActivity: Activity?
            get() {
                var preActivity: Activity? = null
                run {
                    mAppLifecycleCallbacks.activityList.forEach {
                        if (this == it) return@run
                        preActivity = it
                    }
                }
                Timber.i("refresh=> getPreActivity ${preActivity} ")
                return preActivity
            }

        /**
         * The extension property's getter already compiles to getPreActivity(Activity), so this
         * function needs another JVM name to avoid a signature clash.
         */
        @JvmName("preActivityOf") fun getPreActivity(activity: Activity) = activity.preActivity

        fun showShareImage(title: String, shareImageFile: File) {
            // The authority must match a FileProvider declared as packageName + ".fileprovider"
            // whose paths cover the file, or getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(mApplication, "${mApplication.packageName}.fileprovider", shareImageFile)
            val send = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // FLAG_ACTIVITY_NEW_TASK is required because the chooser is started from the
            // application context rather than an activity.
            mApplication.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    /**
     * Read and written only inside mMutexInit, so concurrent startUp callers see a consistent
     * flag.
     */
    private var mInit: Boolean = false
    private val mMutexInit = Mutex(false)

    // One-time initialization, guarded by a lock so concurrent callers run it only once
    suspend fun startUp() {
        // The lock is held for the whole sequence, so a second caller waits and then finds mInit
        // true. If any step throws, mInit stays false and the next call runs everything again.
        withContext(Dispatchers.Main) {
            mMutexInit.withLock {
                if (!mInit) {
                    DownLoadManager.init(this@AppApplication)
                    CoreServe.startUp(
                            BuildConfig.URL_ORG,
                            BuildConfig.URL_IM,
                            BuildConfig.URL_WS,
                            "PUSH_APP_ID",
                            "PUSH_APP_KEY"
                    )
                    JavaScriptBridge.init(this@AppApplication)
                    // Forcing fontScale to 1 makes app text ignore the system font-size setting.
                    val configuration = Configuration().apply { setToDefaults(); fontScale = 1F }
                    resources.updateConfiguration(configuration, resources.displayMetrics)
                    // Set again after the calls above; the handler they installed (the crash
                    // reporter's) still gets each error once it is logged.
                    val crashHandler = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler { t, e -> Timber.d(t.name); e.printStackTrace(); crashHandler?.uncaughtException(t, e) }
                    // The main red colours the title bar, FAB, checks and crop controls; the
                    // darker shade is used only for a pressed FAB.
                    val colorRed = Color.parseColor("#EC290B")
                    val colorRedHint = Color.parseColor("#D5250A")
                    val themeConfig = ThemeConfig.Builder()
                            .setTitleBarBgColor(colorRed)
                            .setFabNornalColor(colorRed)
                            .setFabPressedColor(colorRedHint)
                            .setCheckSelectedColor(colorRed)
                            .setCropControlColor(colorRed)
                            .build()
                    // One app-specific external folder serves both for taken photos and for the
                    // edit cache.
                    val fileRoot = getExternalFilesDir("gallery")
                    val coreConfig = CoreConfig.Builder(this@AppApplication, GlideImageLoader(), themeConfig)
                            .setTakePhotoFolder(fileRoot)
                            .setEditPhotoCacheFolder(fileRoot)
                            .setPauseOnScrollListener(GlidePauseOnScrollListener(false, true))
                            .build()
                    GalleryFinal.init(coreConfig)
                    PushUtil.init(this@AppApplication)
                    // Reached only when every step above finished without throwing.
                    mInit = true
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mApplication = this
        registerActivityLifecycleCallbacks(mAppLifecycleCallbacks)
        // The system's handler still gets each error once it is logged, so a crash ends the process.
        val systemHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> Timber.d(t.name); e.printStackTrace(); systemHandler?.uncaughtException(t, e) }
        CoreServe.init(this)
        CrashReport.initCrashReport(applicationContext, "BUGLY_APP_ID", false);
        // Two child coroutines keep the plain and banner streams independent, so one stream's
        // toasts never wait behind the other's.
        launch {
            launch {
                with(toast.asSharedFlow()) {
                    // The block has no suspension point, so collectLatest cannot cut it short;
                    // every received message is shown.
                    collectLatest { msg ->
                        val toast = Toast(applicationContext)
                        val view = View.inflate(applicationContext, R.layout.layout_toast_message, null)
                        view.findViewById<TextView>(R.id.tvMessage).text = msg
                        toast.view = view
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.duration = Toast.LENGTH_SHORT
                        toast.show()
                    }
                }
            }
            launch {
                with(toastBanner.asSharedFlow()) {
                    collectLatest { info ->
                        val toast = Toast(applicationContext)
                        val view = View.inflate(applicationContext, R.layout.layout_toast_banner, null)
                        view.findViewById<TextView>(R.id.txtTitle).text = info.title
                        view.findViewById<TextView>(R.id.txtContent).text = info.content
                        toast.view = view
                        // Banners sit near the top with a 100-pixel downward offset, while plain
                        // messages are centred.
                        toast.setGravity(Gravity.TOP, 0, 100)
                        toast.duration = Toast.LENGTH_SHORT
                        toast.show()
                    }
                }
            }
        }
    }
}
