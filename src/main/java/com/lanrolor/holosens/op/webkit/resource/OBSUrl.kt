/*
 * A Glide URL whose cache key is built from host, port and encoded path only, so the same file
 * requested with different query strings maps to one cache entry.
 */
package com.lanrolor.holosens.op.webkit.resource

import com.bumptech.glide.load.model.GlideUrl
import okhttp3.HttpUrl

class OBSUrl(private val mUrl: HttpUrl) : GlideUrl(mUrl.toString()) {
    override fun getCacheKey(): String {
        return "${mUrl.host}_${mUrl.port}_${mUrl.encodedPath}"
    }
}
