/*
 * Hosts the app's main WebView screen: once the container is inflated, either after the user
 * agreement is accepted or after a short delay on later launches, it runs startup, binds a
 * JavaScriptBridge to the inflated WebView and routes it to a start page. Routes come from the
 * JUMP_URL extra, the startup result, a pushJump extra or a pending jump held by AppApplication,
 * and pushJump sends each one to the bridge, the player or H5Activity. CoreServe broadcast and
 * logout events are forwarded to the bridge, which also gets first claim on back presses, activity
 * results and permission results. Non-local builds route only after a debug URL has been stored.
 */
package com.lanrolor.holosens.op

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanrolor.holosens.op.activity.H5Activity
import com.lanrolor.holosens.op.databinding.ActivityIndexBinding
import com.lanrolor.holosens.op.dialog.UserAgreementFragment
import com.lanrolor.holosens.op.webkit.JavaScriptBridge
import com.lanrolor.holosens.op.webkit.notifyMessageChange
import com.lanrolor.holosens.op.webkit.notifyOrganizationChange
import com.lanrolor.holosens.op.webkit.notifyTopicChange
import com.lanrolor.holosens.op.widget.IRefresh
import core.permission.Permission
import core.serve.CoreServe
import core.serve.client.MessageClient
import core.widget.binding.LifecycleViewBindingProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import valvozo.push.PushUtil

class IndexActivity : AppCompatActivity(), IRefresh {
    /**
     * Stays null until the container has been inflated and startup has reached obtain(). Every use
     * goes through ?., so events, jumps and results that arrive earlier are dropped.
     */
    var mJavaScriptBridge: JavaScriptBridge? = null
    val mBinding: ActivityIndexBinding by object :
        LifecycleViewBindingProperty<ActivityIndexBinding>() {
        override fun getBinding(): ActivityIndexBinding = ActivityIndexBinding.inflate(layoutInflater)
    }

    /**
     * Kept so that onDestroy can cancel startup work and so that the upgrade check can run after
     * routing.
     */
    var mStartUpUtil: StartUp? = null
    /**
     * Holds the JUMP_URL extra, or the startUp() result when that extra is null or empty. It is
     * the route that reload() sends to the bridge.
     */
    var mJumpUrl: String? = null
    /**
     * A route delivered with the launching or new intent. reload() applies it after the main route
     * in local builds.
     */
    private var pushJump: String? = null
    /**
     * The "debug" preferences, which hold only the debug_url used by non-local builds.
     */
    private val mStorage by lazy { getSharedPreferences("debug", Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        mJumpUrl = intent?.getStringExtra("JUMP_URL")
        pushJump = intent?.getStringExtra("pushJump")
        // Set here from the extra alone. It is set again after startup, because mJumpUrl may be
        // replaced by the startup result.
        JavaScriptBridge.loginActivityOpened.set(mJumpUrl == "login")
        // The started flag lives in the companion object, so it outlasts this activity. A later
        // instance in the same process skips the welcome screen.
        mBinding.welcome.visibility = if (started) View.GONE else View.VISIBLE

        // The listener runs only when inflate() is called on the container from the start-up block
        // below. It therefore runs after the agreement check.
        mBinding.container.setOnInflateListener { _, inflated ->
            lifecycleScope.launch {
                try {
                    Permission(this@IndexActivity).request(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                    AppApplication.startUp()
                    mJavaScriptBridge = JavaScriptBridge.obtain()
                    // The inflated view is cast to WebView. If the layout is not a WebView, the
                    // cast throws, the catch below takes it, and the finally block still hides the
                    // welcome view.
                    mJavaScriptBridge?.bind(this@IndexActivity, inflated as WebView, null, null)
                    started = true
                    mStartUpUtil = StartUp(this@IndexActivity)
                    // The startup result is used only when no JUMP_URL extra was supplied.
                    val s = mStartUpUtil?.startUp()
                    if (mJumpUrl.isNullOrEmpty()) {
                        mJumpUrl = s
                    }
                    JavaScriptBridge.loginActivityOpened.set(mJumpUrl == "login")
                    if (!BuildConfig.isLocal) {
                        mBinding.welcome.visibility = View.GONE
                    }
                    // The socket is started before routing, and only for logged-in users.
                    tryReload()
                    reload()
                    mBinding.welcome.visibility = View.GONE
                    // Only local builds go on to the upgrade check. Returning here still runs the
                    // finally block.
                    if (!BuildConfig.isLocal) return@launch
                    delay(1000)
                    //启动升级
                    val upgrade = mStartUpUtil?.checkUpgrade()
                    if (upgrade == true) {
                        // A true upgrade result reloads the bridge through refresh().
                        refresh()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs on success, on early return and on failure. Non-local builds get a
                    // settings button that reopens the debug URL dialog.
                    mBinding.welcome.visibility = View.GONE
                    if (BuildConfig.isLocal) {
                        mBinding.btnSetting.visibility = View.GONE
                    } else {
                        mBinding.btnSetting.visibility = View.VISIBLE
                        mBinding.btnSetting.setOnClickListener {
                            lifecycleScope.launch {
                                showInputDialog()
                            }
                        }
                    }
                }
            }
        }
        bindEvent()
        // Waits until the activity is started before it reads the firstLoad flag.
        lifecycleScope.launchWhenStarted {

            val sharedPreferences = getSharedPreferences("first_info", MODE_PRIVATE)
            val firstLoad = sharedPreferences.getBoolean("firstLoad", true)
            if (firstLoad) {
                val userAgreementFragment = UserAgreementFragment()
                userAgreementFragment.setDismissListener(object :
                    UserAgreementFragment.OnDismissListener {
                    override fun onDismiss(success: Boolean) {
                        if (success) {
                            // The flag is cleared only on acceptance, so a declined agreement is
                            // shown again on the next launch.
                            sharedPreferences.edit().putBoolean("firstLoad", false).apply()
                            mBinding.container.inflate()
                        } else {
                            finish()
                        }

                    }

                })
                userAgreementFragment.show(supportFragmentManager, "UserAgreementFragment")


            } else {
                delay(500)
                mBinding.container.inflate()
            }


        }

    }

    private fun bindEvent() {
        val event = CoreServe.event()
        event.observe(this) { t ->
            Timber.i("Broadcast =>" + t.code + " " + t.data)
            // Events with other codes are only logged. Codes 10086 and 20 are forwarded only when
            // they carry data.
            when (t.code) {
                10086 -> {
                    val data = t.data
                    if (data != null) {
                        mJavaScriptBridge?.let {
                            it.notifyTopicChange(
                                data
                            )
                        }
                    }
                }
                20 -> {
                    val data = t.data
                    if (data != null) {
                        mJavaScriptBridge?.let {
                            it.notifyMessageChange(
                                data
                            )
                        }
                    }
                    Timber.i("Broadcast => MESSAGE_CHANGE")
                }
                62 -> {
                    mJavaScriptBridge?.let { it.notifyOrganizationChange() }
                    Timber.i("Broadcast => ORGANIZATION_CHANGE")
                }
                else -> {
                }
            }
        }
        CoreServe.logoutEvent().observe(this) {
            // Only the value 1 sends the bridge to the login route.
            if (it == 1) {
                mJavaScriptBridge?.jumpLogin("login")
            }
        }
    }

    fun tryReload() {
        if (CoreServe.isLogin())
            lifecycleScope.launch {
                val mobileDeviceType = PushUtil.getMobileDeviceType()
                val token = PushUtil.getToken(5000)
                // A null push token is sent as an empty string.
                MessageClient.startWebSocket(mobileDeviceType, token ?: "")
            }
    }

    override fun onResume() {
        super.onResume()
        mJavaScriptBridge?.onResume()
        lifecycleScope.launch {
            val jump = AppApplication.getJump()
            // The pending jump is checked on every resume and ignored when it is null or empty.
            if (jump != null && jump.isNotEmpty())
                pushJump(jump)
        }
    }

    override fun onPause() {
        super.onPause()
        mJavaScriptBridge?.onPause()
    }

    /**
     * Switches to the main thread, because the route, push-jump and dialog calls touch the WebView
     * and UI.
     */
    suspend fun reload() = withContext(Dispatchers.Main) {
        if (BuildConfig.isLocal) {
            mJavaScriptBridge?.route(mJumpUrl ?: "")
            pushJump?.takeIf { it.isNotEmpty() }?.let { pushJump(it) }
        } else {
            // Without a stored debug url or a bridge, ask for the url instead
            val routed = if (null != mStorage.getString("debug_url", null)) {
                mJavaScriptBridge?.route(mJumpUrl.toString())
            } else {
                null
            }
            routed ?: showInputDialog()
        }


    }

    override fun onDestroy() {
        // Startup is cancelled and the bridge released before super, while both are still
        // reachable.
        mStartUpUtil?.cancel()
        mJavaScriptBridge?.release()
        super.onDestroy()
    }


    suspend fun showInputDialog() = withContext(Dispatchers.Main) {
        val editText = EditText(this@IndexActivity)
        // The stored debug_url is prefilled when there is one. Otherwise a fixed default is shown.
        editText.setText(mStorage.getString("debug_url", "http://192.168.10.103:8080"))
        val dialog = AlertDialog.Builder(this@IndexActivity)
        dialog.setView(editText)
        dialog.setPositiveButton("确定") { _, _ ->
            doInputUrl(editText.text.toString())
        }.show()
    }

    private fun doInputUrl(url: String) {
        lifecycleScope.launch {
            // apply() writes to disk asynchronously, but the in-memory value changes at once. The
            // following reload() therefore already sees the new debug_url.
            mStorage.edit().putString("debug_url", url).apply()
            reload()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the bridge is null or cannot go back, the home screen is brought forward instead
            // of finishing this activity. The back key is always consumed.
            if (mJavaScriptBridge?.goBack() != true) {
                val local = Intent(Intent.ACTION_MAIN)
                local.addCategory(Intent.CATEGORY_HOME)
                startActivity(local)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The bridge handles the result first. super runs only when the bridge is absent or
        // returns something other than true.
        if (mJavaScriptBridge?.onActivityResult(requestCode, resultCode, data) == true) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        if (mJavaScriptBridge?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true) {
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun refresh() {
        lifecycleScope.launch {
            mJavaScriptBridge?.reload()
        }
    }

    private fun pushJump(jump: String) {
        Timber.i("PushSchemeActivity=> $jump")
        when (jump.getQueryParameter("h5") ?: "0") {
            "1", "2" -> lifecycleScope.launch {

                mJavaScriptBridge?.openPlayer(jump)

            }
            "chat" -> lifecycleScope.launch {
                mJavaScriptBridge?.route(jump.replace("?h5=chat", ""))

            }
            else -> {
                // Any string containing a scheme or a topic "from" marker opens H5Activity.
                // Everything else is routed inside this WebView.
                if (jump.contains("http://") || jump.contains("https://") || jump.contains("&from=topic") || jump.contains(
                        "?from=topic"
                    )
                )
                    startActivity(Intent(this@IndexActivity, H5Activity::class.java).apply {
                        putExtra("JUMP_URL", jump)
                    })
                else {
                    lifecycleScope.launch {
                        mJavaScriptBridge?.route(jump)

                    }
                }
            }
        }


    }

    companion object {
        /**
         * Written only after the bridge has been bound. It is never reset in this file.
         */
        var started = false
    }

    /**
     * Replaces pushJump with the new intent's extra, which is null when absent, and handles it at
     * once instead of waiting for reload().
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        pushJump = intent?.getStringExtra("pushJump")
        Timber.i("onNewIntent=> $pushJump")
        // PushSchemeActivity also stored this route for onResume: taken here, it runs once.
        pushJump?.let { AppApplication.getJump(); pushJump(it) }
    }
}
