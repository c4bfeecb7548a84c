/*
 * Serves WebView image requests from a Glide file download. getResource answers only for parseable
 * URLs whose path ends in a known image extension, and returns null in every other case, on
 * timeout and on any exception. Downloads are keyed by OBSUrl, so URLs that differ only in query
 * share one cached file.
 */
package com.lanrolor.holosens.op.webkit.resource

import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.FileInputStream
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import timber.log.Timber

object ImageResource {
    /**
     * DATA caches the original downloaded bytes, which asFile returns. The memory cache is skipped
     * because only the file is used.
     */
    private val options = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .priority(Priority.IMMEDIATE)
        .skipMemoryCache(true)

    fun getResource(view: WebView?, url: String): WebResourceResponse? =
        if (null == view) null else {
            val httpUrl = url.toHttpUrlOrNull()
            if (null == httpUrl) null else {
                try {
                    val mimeType = httpUrl.mimeType()
                    if ("image/*" == mimeType) {
                        // submit().get blocks the calling thread for up to 10 seconds. A timeout
                        // throws and is caught below, returning null.
                        Glide.with(view)
                            .asFile()
                            .load(OBSUrl(httpUrl))
                            .apply(options)
                            .submit()
                            .get(10, TimeUnit.SECONDS)
                            ?.let { file ->
                                WebResourceResponse(
                                    mimeType,
                                    "UTF-8",
                                    FileInputStream(file)
                                )
                            }
                    } else null
                } catch (e: Exception) {
                    Timber.e(e, "OkHttpLibraryGlideModule")
                    null
                }
            }
        }

    private fun HttpUrl.mimeType(): String? {
        // The suffix is taken from the last dot in the encoded path, dot included, and matched
        // case-sensitively. So ".PNG", a path without a dot, or /v1.2/file (giving ".2/file") all
        // return null.
        encodedPath.lastIndexOf('.').takeIf { it != -1 }?.let {
            val substring = encodedPath.substring(it)
            return when (substring) {
                ".js" -> "application/x-javascript"
                ".html" -> "text/html"
                ".css" -> "text/css"
                ".png" -> "image/*"
                ".jpg" -> "image/*"
                ".jpeg" -> "image/*"
                ".bmp" -> "image/*"
                ".webp" -> "image/*"
                ".gif" -> "image/*"
                else -> null
            }
        } ?: return null
    }
}
