package com.lanrolor.holosens.op.webkit

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * The WebViews' chrome client: keeps the title of the page last loaded.
 */
class CustomChromeClient : WebChromeClient() {
    var mActivity: AppCompatActivity? = null
    private var mTitle = ""

    fun getTitle(): String = mTitle

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        mTitle = title ?: ""
    }
}
