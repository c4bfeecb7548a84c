/*
 * Hosts a WebView driven by a JavaScriptBridge and passes the activity's lifecycle, back, result
 * and permission events on to that bridge. onCreate inflates the WebView, lets a subclass wrap it
 * through contentView, binds the bridge, and then routes jumpUrl once the activity is started.
 * Each forwarded callback falls through to the platform's own handling only when the bridge
 * returns false. Subclasses change the page and layout by overriding jumpUrl and contentView.
 */
package com.lanrolor.holosens.op.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanrolor.holosens.op.databinding.ItemWebViewBinding
import com.lanrolor.holosens.op.webkit.JavaScriptBridge
import com.lanrolor.holosens.op.widget.IRefresh
import kotlinx.coroutines.launch

/**
 * A page of its own (extra JUMP_URL: a route or an http(s) URL) with its own bridge.
 */
open class H5Activity : AppCompatActivity(), IRefresh {
    /**
     * Obtained when the activity is constructed and released in onDestroy; every callback below
     * uses this one instance.
     */
    protected val mJavaScriptBridge = JavaScriptBridge.obtain()

    protected open fun jumpUrl(): String? = intent?.getStringExtra("JUMP_URL")

    /** The content around the page's WebView. */
    protected open fun contentView(webView: WebView): View = webView

    /**
     * contentView runs before bind, so an override must not use the bridge.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = ItemWebViewBinding.inflate(layoutInflater).root
        setContentView(contentView(webView))
        mJavaScriptBridge.bind(this, webView, null, null)
        jumpUrl()?.let {
            // launchWhenStarted suspends the route until the activity reaches STARTED. A null
            // jumpUrl loads nothing.
            lifecycleScope.launchWhenStarted { mJavaScriptBridge.route(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        mJavaScriptBridge.onResume()
    }

    override fun onPause() {
        super.onPause()
        mJavaScriptBridge.onPause()
    }

    override fun onDestroy() {
        // The bridge is released before super.onDestroy, while the activity still exists.
        mJavaScriptBridge.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // goBack returning false, for example with no web history left, lets the activity's normal
        // back handling close the page.
        if (!mJavaScriptBridge.goBack()) super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Toolbar up goes through onBackPressed, so it first walks back through the web
            // history like the back key.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mJavaScriptBridge.onActivityResult(requestCode, resultCode, data)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (mJavaScriptBridge.onRequestPermissionsResult(requestCode, permissions, grantResults)) return
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun refresh() {
        // Launched in lifecycleScope, so the reload is cancelled if the activity is destroyed.
        lifecycleScope.launch { mJavaScriptBridge.reload() }
    }
}
