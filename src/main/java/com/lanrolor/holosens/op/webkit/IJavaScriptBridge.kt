/*
 * Declares the operations one object must provide across key-value storage, page navigation,
 * pictures and sharing, topics and messages, location, uploads, media playback and the host's
 * lifecycle. Most operations return Unit and take a String callBack parameter. A few return values
 * directly, either synchronously or as suspend functions. Several names are overloaded, so an
 * implementation has to supply each signature separately rather than relying on default arguments.
 */
package com.lanrolor.holosens.op.webkit

import android.content.Intent
import kotlin.coroutines.Continuation

interface IJavaScriptBridge {
    fun getVersionName(): String

    fun selector(json: String)

    fun setRefreshEnable(isEnable: Boolean)

    fun setStorage(key: String, value: String?)

    fun removeStorage(key: String)

    @Throws(InterruptedException::class)
    fun getStorage(key: String): String?

    fun get(key: String): String?

    fun put(key: String, value: String)

    fun remove(key: String)

    fun clearAddressData()

    fun jumpLogin(route: String)

    fun loginSuccess(appToken: String?, account: String?, password: String?, name: String?, face: String?)

    fun logout()

    fun refreshParent()

    fun closePage(page: Int)

    fun closePage()

    fun viewPicture(json: String)

    /**
     * Like the other methods taking callBack, this returns Unit, so any outcome reaches the caller
     * through side effects rather than the return value.
     */
    fun allMessageUnreadNumber(callBack: String)

    fun funCallBack(uuid: String, code: Int, data: String)

    fun saveImage(value: String)

    fun sharePic(value: String)

    fun sharePic(title: String, value: String)

    fun goBack(): Boolean

    fun selectPic(callBack: String)

    fun selectPic(factor: Float, callBack: String)

    fun toast(json: String)

    fun toastBanner(title: String, content: String)

    fun readFile(filePath: String): String?

    fun getReservedTopic(callBack: String)

    fun getDeviceType(): Int

    fun openH5(json: String)

    fun openPlayer(route: String)

    fun openPlayerAndRecord(route: String)

    fun setTopicNotify(topicId: String, enable: Int, callBack: String)

    fun setTopicName(topicId: String, name: String, callBack: String)

    fun quitTopic(topicId: String, callBack: String)

    fun clearMessage(topicId: String)

    fun createTopic(users: String, callBack: String)

    fun setTopicFixTop(topicId: String, enable: Int, callBack: String)

    fun setTopicReserved(topicId: String, enable: Int, callBack: String)

    fun addTopicUser(topicId: String, users: String, callBack: String)

    fun kickOutTopic(topicId: String, users: String, callBack: String)

    fun queryTopicUser(topicId: String, callBack: String)

    fun getTopic(topicId: String, callBack: String)

    fun changeTopicManager(topicId: String, username: String, callBack: String)

    fun queryChatHistory(topicId: String, keyword: String, callBack: String)

    /**
     * Here callBack is nullable, unlike most topic and message methods, so implementations must
     * accept a call that passes no callback.
     */
    fun queryMessageList(topicId: String, minId: String, size: Int, callBack: String?)

    fun getMessageListData(callBack: String)

    fun updateMessageState(topicId: String)

    fun updateMessageState(topicId: String, msgId: String)

    fun sendMessageText(topicId: String, content: String, callBack: String)

    fun openBaiduMap(data: String)

    fun requestLocation(callBack: String?)

    fun queryOrganizationLike(keyword: String, callBack: String?)

    fun queryEmployeeInfo(companyId: String, phone: String, callBack: String)

    fun queryDepartmentList(companyId: Long, departmentId: Long, callBack: String)

    fun scanQRCode(callBack: String)

    fun snapShotAndDoodle(callBack: String, uploadUrl: String, folder: String, id: Int)

    fun doodle(callBack: String, uploadUrl: String, folder: String, id: Int, url: String)

    /**
     * A read-only Map view of continuations keyed by String. Whoever resumes one must do so only
     * once, since a Kotlin Continuation throws IllegalStateException on a second resume.
     */
    val mMap: Map<String, Continuation<String>>

    /**
     * Mirrors the parameters of Activity.onActivityResult, and data may be null when the finished
     * activity returned no Intent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * Callable only from a coroutine or another suspend function. Each element of params may be
     * null.
     */
    suspend fun evaluateCallBack(name: String, vararg params: Any?)

    suspend fun reload()

    suspend fun route(name: String)

    suspend fun getUploadImgUrl(): String?

    fun getCompanyList(callBack: String?)

    fun uploadImage(id: String, url: String, folder: String, localFile: String, callBack: String?)

    fun onResume()

    fun onPause()

    fun release()

    /**
     * The playRecord, playMediaRecord and playLive overloads differ only by a trailing stream or
     * type Int, and each one must be implemented.
     */
    fun playRecord(deviceId: String, channel: String, begin: Long, end: Long, stream: Int)

    fun playMediaRecord(deviceId: String, channel: String, begin: Long, end: Long, type: Int)

    fun playLive(deviceId: String, channel: String)

    fun playMediaRecord(deviceId: String, channel: String, begin: Long, end: Long, type: Int, stream: Int)

    fun playRecord(deviceId: String, channel: String, begin: Long, end: Long)

    fun playLive(deviceId: String, channel: String, stream: Int)

    fun openPage(route: String, isClose: Boolean)

    fun showLoading(message: String)

    fun showLoading()

    fun hideLoading()

    /**
     * Like getStorage, this declares InterruptedException for Java callers, but it promises a
     * non-null String.
     */
    @Throws(InterruptedException::class)
    fun getPushToken(): String

    fun getPushType(): Int

    fun uploadFile(paths: String, callBack: String)
}
