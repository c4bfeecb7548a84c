/*
 * Reads a parcelable H5Request extra for both the page URL and the toolbar title. It wraps the
 * inherited WebView in a vertical layout with a Toolbar that becomes the action bar.
 */
package com.lanrolor.holosens.op.activity

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.lanrolor.holosens.op.webkit.vo.H5Request
import core.widget.setSelfActionBar

/**
 * A page under a toolbar with its title (extra request: url and title).
 */
class H5WithTitleActivity : H5Activity() {
    /**
     * Lazy, so the extra is read on first use, from onCreate through contentView or jumpUrl. A
     * missing extra yields null, so no page is routed and the title is empty.
     */
    private val request: H5Request? by lazy { intent?.getParcelableExtra("request") }

    override fun jumpUrl() = request?.url

    override fun contentView(webView: WebView): View {
        val toolbar = Toolbar(this)
        setSelfActionBar(toolbar)
        supportActionBar?.title = request?.title ?: ""
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // A height of 0 with weight 1 makes the WebView fill the space left below the toolbar.
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }
}
