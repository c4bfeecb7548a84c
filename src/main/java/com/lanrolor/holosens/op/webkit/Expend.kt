/*
 * Extends WebView with setup, blocking load and reload, and teardown helpers, all sharing one
 * client and one chrome client across every WebView. setting() must run first: it installs those
 * shared clients and hands the activity to the chrome client, so the activity from the latest call
 * is the one every WebView sees. blockLoadUrl and blockReload park a continuation on the shared
 * client and suspend until it is resumed or 30 seconds pass. recycle then detaches and clears a
 * view, either destroying it or leaving it for reuse.
 */
package com.lanrolor.holosens.op.webkit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber

// One client instance shared by every WebView
val WebView.mInnerWebViewClient: CustomClient by lazy {
    CustomClient()
}

// One chrome client instance shared by every WebView
val WebView.mInnerWebChromeClient: CustomChromeClient by lazy {
    CustomChromeClient()
}

@SuppressLint("SetJavaScriptEnabled")
fun WebView.setting(activity: AppCompatActivity) {
    isScrollContainer = false
    isVerticalScrollBarEnabled = false
    isHorizontalScrollBarEnabled = false
    settings.allowUniversalAccessFromFileURLs = false
    settings.allowFileAccessFromFileURLs = false
    settings.javaScriptEnabled = true
    settings.textZoom = 100
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
    settings.mediaPlaybackRequiresUserGesture = false
    settings.builtInZoomControls = false
    settings.displayZoomControls = false
    settings.blockNetworkImage = false// 解除阻止图片加载
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        // This flag is static, so it applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false)
    settings.allowFileAccess = true
    settings.allowContentAccess = true
    settings.javaScriptCanOpenWindowsAutomatically = true
    settings.useWideViewPort = true// 将图片调整到适合webview的大小
    settings.loadWithOverviewMode = true// 缩放至屏幕的大小
    settings.domStorageEnabled = true
    settings.setSupportZoom(false)
    settings.builtInZoomControls = false
    settings.databaseEnabled = true
    isFocusable = true
    isFocusableInTouchMode = true
    // Because the chrome client is shared, a later call with another activity replaces this one
    // for all WebViews.
    mInnerWebChromeClient.mActivity = activity
    webChromeClient = mInnerWebChromeClient
    webViewClient = mInnerWebViewClient
    settings.userAgentString = settings.userAgentString + ";Android="
    // Downloads are handed over to an external app
    this.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        if (context is Activity) {
            context.startActivity(intent)
        } else {
            // Starting an activity from a non-Activity context requires a new task, or Android
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
    Timber.i("userAgentString=> ${settings.userAgentString}")
}

fun WebView.getTitle(): String {
    return mInnerWebChromeClient.getTitle()
}

suspend fun WebView.blockLoadUrl(url: String): Boolean {
    // WebView methods must be called on the main thread, so the whole wait runs there.
    return withContext(Dispatchers.Main) {
        try {
            // After 30000 ms withTimeout throws TimeoutCancellationException, which is an
            // Exception, so the catch below turns a timeout into false.
            withTimeout(30000) {
                suspendCancellableCoroutine { continuation ->
                    mInnerWebViewClient.pageListener = continuation
                    loadUrl(url)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}

suspend fun WebView.blockReload(): Boolean {
    return withContext(Dispatchers.Main) {
        try {
            withTimeout(30000) {
                suspendCancellableCoroutine { continuation ->
                    mInnerWebViewClient.pageListener = continuation
                    reload()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}

inline fun <T> AppCompatActivity.tryCatchRun(context: CoroutineContext = Dispatchers.Main, crossinline block: suspend CoroutineScope.(AppCompatActivity) -> T) {
    // Running in lifecycleScope cancels the block when the activity is destroyed; the block's
    // result of type T is discarded.
    lifecycleScope.launch(context) {
        try {
            block(this@tryCatchRun)
        } catch (e: Exception) {
            // Exceptions are only logged, never rethrown, so the caller gets no signal that the
            // block failed.
            Timber.e(e)
        }
    }
}

fun WebView.recycle(destroy: Boolean) {
    // The view is detached first so it can later be added to another parent or destroyed outside
    // the hierarchy.
    if (this.parent is ViewGroup) {
        (this.parent as ViewGroup).removeView(this)
    }
    Timber.e("recycle=> removeAllViews true")
    stopLoading()
    // Loading a blank page after stopping replaces the old content so it is not shown again on
    // reuse.
    loadUrl("about:blank")
    clearHistory()
    removeAllViews()
    if (destroy) {
        destroy()
        Timber.i("destroy")
    } else {
        Timber.i("put into pool")
    }
}
