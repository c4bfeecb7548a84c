/*
 * Covers bridge methods that act on Android itself: toasts and the loading dialog, page navigation
 * and closing, routing to login, device values, storage, QR scanning, the level selector, map
 * guidance, location and the player. Each test calls a method on page, then checks what Android
 * recorded: shown toasts and dialogs, the intents of started activities, the WebView's last loaded
 * URL, or the javascript: line produced for a callback. Screens opened for a result are built from
 * the recorded intent, and their result is forwarded to page.onActivityResult, as the host
 * activity would do.
 */
package com.lanrolor.holosens.op.webkit

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.activity.H5Activity
import com.lanrolor.holosens.op.activity.H5WithTitleActivity
import com.lanrolor.holosens.op.activity.PlayActivity
import com.lanrolor.holosens.op.activity.QRCodeActivity
import com.lanrolor.holosens.op.utils.GPSUtil
import com.lanrolor.holosens.op.webkit.vo.H5Request
import com.lanrolor.holosens.op.widget.IRefresh
import core.serve.CoreServe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A host screen that counts its refresh() calls; refreshParentAndClosePages places it below the
 * page to see whether refreshParent reaches it.
 */
class RefreshActivity : AppCompatActivity(), IRefresh {
    var refreshed = 0
    override fun refresh() {
        refreshed++
    }
}

@RunWith(RobolectricTestRunner::class)
class JavaScriptBridgeTest : BridgeTestBase() {

    @Test
    fun toastsAndLoading() {
        page.toast("已保存")
        waitFor("toast") { toast() == "已保存" }
        page.toastBanner("新消息", "你好")
        // The banner shows title and content in separate views, looked up by id in the shown
        // toast.
        waitFor("banner") { toast(R.id.txtTitle) == "新消息" && toast(R.id.txtContent) == "你好" }
        page.showLoading("加载中")
        // The loading dialog is a DialogFragment added under the tag DialogFragmentProgress; the
        // test waits for its dialog to show.
        waitFor("loading") { loading()?.dialog?.isShowing == true }
        assertEquals("加载中", loading()!!.requireView().findViewById<android.widget.TextView>(R.id.progressMessage).text)
        page.hideLoading()
        // A second showLoading after hideLoading must show its own text, not the first one's.
        page.showLoading("Step 2 of 2")
        waitFor("loading again") { loading()?.dialog?.isShowing == true }
        assertEquals("Step 2 of 2", loading()!!.requireView().findViewById<android.widget.TextView>(R.id.progressMessage).text)
        page.hideLoading()
        // After the last hideLoading the fragment is removed, so the tag lookup gives null.
        waitFor("loading closed") { loading() == null }
    }

    /**
     * The cast to a nullable type lets a missing fragment give null instead of throwing.
     */
    private fun loading() = activity.supportFragmentManager.findFragmentByTag("DialogFragmentProgress") as androidx.fragment.app.DialogFragment?

    @Test
    fun navigation() {
        // openPage with false starts H5Activity and passes the route unchanged as JUMP_URL.
        page.openPage("topic/detail?id=1", false)
        val h5 = started()
        assertEquals(H5Activity::class.java.name, h5.component?.className)
        assertEquals("topic/detail?id=1", h5.getStringExtra("JUMP_URL"))
        // openH5 takes JSON and opens H5WithTitleActivity with an H5Request extra, whose title is
        // checked.
        page.openH5("""{"url":"https://example.org/help","title":"帮助"}""")
        val titled = started()
        assertEquals(H5WithTitleActivity::class.java.name, titled.component?.className)
        assertEquals("帮助", titled.getParcelableExtra<H5Request>("request")?.title)
        page.setRefreshEnable(true)
        // The swipe view is enabled later, so it is polled.
        waitFor("refresh enabled") { swipe.isEnabled }
        page.closePage()
        waitFor("closed") { activity.isFinishing }
    }

    @Test
    fun refreshParentAndClosePages() {
        // Created before bindPage(), so this activity already exists when the page is bound.
        val below = Robolectric.buildActivity(RefreshActivity::class.java).setup().get()
        bindPage()
        page.refreshParent()
        assertEquals(1, below.refreshed)
        // closePage(2) must finish two screens: the page's activity and RefreshActivity below it.
        page.closePage(2)
        waitFor("both closed") { activity.isFinishing && below.isFinishing }
    }

    @Test
    fun jumpLoginLogsOutAndRoutesOnceUntilTheNextLogin() {
        login()
        // The first jumpLogin ends the session and loads a URL ending in the route it was given,
        // /login.
        page.jumpLogin("login")
        waitFor("login page") { !CoreServe.isLogin() && shadowOf(webView).lastLoadedUrl?.endsWith("/login") == true }
        // While still logged out, a second jumpLogin routes nowhere: the last URL stays /login
        // instead of /other.
        page.jumpLogin("other")
        waitFor("idle") { true }
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("/login"))
        // Logging in again allows routing once more, so jumpLogin("again") loads /again.
        page.loginSuccess("app-alice", "alice", "secret", null, null)
        waitFor("login") { CoreServe.isLogin() }
        page.jumpLogin("again")
        waitFor("routed again") { shadowOf(webView).lastLoadedUrl?.endsWith("/again") == true }
    }

    @Test
    fun deviceInfo() {
        // Expected values under Robolectric: push type 0, an empty push token, device type 0 and
        // version name 1.0.1.
        assertEquals(0, page.getPushType())
        assertEquals("", call { page.getPushToken() })
        assertEquals(0, page.getDeviceType())
        assertEquals("1.0.1", page.getVersionName())
    }

    @Test
    fun storageKeepsMemoryAndPreferenceValuesAndSwitchesTheCompany() {
        page.put("k", "v")
        // put, get and remove keep a plain value; after remove, get answers null, while getStorage
        // below answers an empty string.
        assertEquals("v", page.get("k"))
        page.remove("k")
        assertNull(page.get("k"))
        login()
        // Setting companyId also switches CoreServe's company, which happens later and is polled.
        page.setStorage("companyId", "7")
        assertEquals("7", page.getStorage("companyId"))
        waitFor("company switched") { CoreServe.companyId == "7" }
        page.removeStorage("companyId")
        assertEquals("", page.getStorage("companyId"))
        // After login the stored ImToken must not be empty.
        assertTrue(call { page.getStorage("ImToken") }!!.isNotEmpty())
    }

    @Test
    fun scannedCodeComesBackToThePage() {
        page.scanQRCode("onScan")
        var scan: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // scanQRCode starts QRCodeActivity for a result; the recorded request is kept so its
        // request code can be forwarded.
        waitFor("scanner") { shadowOf(activity).nextStartedActivityForResult?.also { scan = it } != null }
        assertEquals(QRCodeActivity::class.java.name, scan!!.intent.component?.className)
        val qr = Robolectric.buildActivity(QRCodeActivity::class.java, scan!!.intent).setup().get()
        // The text holds a quote to check escaping: AB'C must come back as 'AB\'C' inside the
        // script.
        qr.findViewById<EditText>(R.id.et_content).setText("AB'C")
        qr.findViewById<View>(R.id.tv_btn).performClick()
        // What the host activity forwards from its onActivityResult.
        page.onActivityResult(scan!!.requestCode, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        assertEquals("javascript:onScan('AB\\'C')", script("onScan"))
    }

    @Test
    fun selectorAnswersTheChosenItemOfEachLevel() {
        val data = """[{"id":"1","text":"浙江","childs":[{"id":"11","text":"杭州"},{"id":"12","text":"宁波"}]},{"id":"2","text":"江苏"}]"""
        // Level 2 with selected ["1","12"] answers one item per level, item 1 of the top list and
        // then item 12 of its childs, each with id and text only.
        page.selector("""{"level":2,"callback":"onPick","title":"地区","data":$data,"selected":["1","12"]}""")
        confirm()
        assertEquals("""javascript:onPick('[{"id":"1","text":"浙江"},{"id":"12","text":"宁波"}]')""", script("onPick"))
        // One level: the empty second and third lists add nothing.
        page.selector("""{"level":1,"callback":"onOne","title":"省","data":$data}""")
        // With no selected list, level 1 answers the first top item, id 1.
        confirm()
        assertEquals("""javascript:onOne('[{"id":"1","text":"浙江"}]')""", script("onOne"))
    }

    /**
     * Waits for the latest dialog to show, then clicks the view in it whose text is the system OK
     * string.
     */
    private fun confirm() {
        waitFor("picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        find(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(android.R.string.ok))!!.performClick()
    }

    @Test
    fun guideOpensTheChosenMapAppOrSaysItIsMissing() {
        // x is not a number, so the call ends in the coordinates error toast.
        page.openGuideApp("0", "x", "公司")
        waitFor("bad coordinates") { toast() == "经纬度错误" }
        // Registers an app for the androidamap scheme, so the bridge finds it for that entry.
        installMap("androidamap")
        page.openGuideApp("120.2", "30.3", "公司", "西湖")
        tap("actionSheet", "高德地图")
        // The page passes longitude then latitude; the expected URL carries the converted point
        // from bd09_To_Gcj02(30.3, 120.2), latitude first.
        val gcj = GPSUtil.bd09_To_Gcj02(30.3, 120.2)
        assertEquals(
            "androidamap://viewMap?dev=0&lat=${gcj[0]}&lon=${gcj[1]}&poiname=公司&sourceApplication=com.lanrolor.holosens.op",
            started().dataString
        )
        // No app answers the baidumap scheme in this test, so choosing it ends in the
        // install-first toast.
        page.openGuideApp("120.2", "30.3", "公司")
        tap("actionSheet", "百度地图")
        waitFor("missing app") { toast() == "请先安装百度地图!" }
    }

    @Test
    fun baiduMapLocationAndPlayerWithRecord() {
        installMap("baidumap")
        page.openBaiduMap("""{"longitude":"120.2","latitude":"30.3","title":"公司","content":"西湖"}""")
        // The JSON's coordinates go into the baidumap URL as given, latitude first: 30.3,120.2.
        assertEquals(
            "baidumap://map/marker?location=30.3,120.2&title=公司&content=西湖&traffic=on&src=com.lanrolor.holosens.op",
            started().dataString
        )
        // With fine location granted, GPS enabled and a fix simulated, requestLocation must answer
        // that fix as longitude and latitude.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { longitude = 120.2; latitude = 30.3; time = 1 })
        page.requestLocation("onLocation")
        assertEquals("javascript:onLocation({\"longitude\":120.2,\"latitude\":30.3})", script("onLocation"))
        // The route string is passed unchanged to PlayActivity as its route extra.
        page.openPlayerAndRecord("player?deviceId=d1&channelNo=1")
        val player = started()
        assertEquals(PlayActivity::class.java.name, player.component?.className)
        assertEquals("player?deviceId=d1&channelNo=1", player.getStringExtra("route"))
    }

    /**
     * Adds an activity in a package named after the scheme, with a VIEW filter for that scheme and
     * the default category, so VIEW intents with such a URI resolve to it.
     */
    private fun installMap(scheme: String) {
        val component = ComponentName("map.$scheme", "map.$scheme.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
        })
    }
}
