/*
 * Serves WebView requests from ImageResource or from local image files before the network, and
 * tells a waiting coroutine when a page has finished loading. Both shouldInterceptRequest
 * overloads first try ImageResource and then localWebResourceResponse; when both give null, normal
 * loading goes on.
 */
package com.lanrolor.holosens.op.webkit

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanrolor.holosens.op.webkit.resource.ImageResource
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.resume

class CustomClient: WebViewClient() {

    /**
     * A suspended caller waiting for the next page load; it is resumed once with true and then
     * cleared.
     */
    var pageListener: CancellableContinuation<Boolean>? = null

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        val webResponse: WebResourceResponse? = url?.let { u ->
            ImageResource.getResource(view, u) ?: localWebResourceResponse(u)
        }
        // A null response lets WebView load the URL itself.
        return webResponse ?: super.shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val webResponse: WebResourceResponse? = request?.url?.toString()?.let { u ->
                    ImageResource.getResource(view, u) ?: localWebResourceResponse(u)
                }
        return webResponse ?: super.shouldInterceptRequest(view, request)
    }

    private fun localWebResourceResponse(url: String): WebResourceResponse? {
        return url.takeIf { it.startsWith("local://") }?.run {
            val file = File(replace("local://", "")).takeIf { it.exists() }
            file?.let { f ->
                when {
                    // Only names ending in .png, .jpg or .jpeg are served, with case-sensitive
                    // matching; other files and files that do not exist give null.
                    f.name.endsWith(".png") -> WebResourceResponse("image/png", "UTF-8", FileInputStream(f))
                    f.name.endsWith(".jpg") -> WebResourceResponse("image/jpg", "UTF-8", FileInputStream(f))
                    f.name.endsWith(".jpeg") -> WebResourceResponse("image/jpeg", "UTF-8", FileInputStream(f))
                    else -> null
                }
            }
        }

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Timber.i("CustomClient=> onPageStarted $url")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The continuation is resumed only while it still waits, and it is cleared at once, so
        // later page loads do not resume it a second time.
        if (pageListener?.isActive == true) {
            pageListener?.resume(true)
            pageListener = null
        }
        Timber.i("CustomClient=> onPageFinished $url")
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
        // Pages with invalid certificates are not loaded
        handler.cancel()
    }
}
