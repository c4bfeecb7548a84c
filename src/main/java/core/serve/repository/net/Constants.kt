/*
 * Keeps the app's configuration and signed-in user state in the private "core_info" preferences
 * file. The constructor loads every value once, and the setters keep the in-memory properties in
 * step with the file. Most setters write keys in one edit block and then read them back into the
 * matching property, so the properties mirror what was stored. logout clears only the session
 * keys. The user agent is built on first read and then kept.
 */
package core.serve.repository.net

import android.app.Application
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import androidx.core.content.edit
import core.common.get
import core.common.getDefaultNull
import core.common.put
import java.util.Locale
import java.util.UUID

class Constants(val mApplication: Application) {

    private val mStorage: SharedPreferences
    val rootFacePath: String

    /**
     * Cached once it is non-empty, so later putToken, login or logout calls do not change it. For
     * example, with an empty token and appToken "abc", it becomes
     * "android=<model>;version=<release>;token=abc".
     */
    var userAgent: String = ""
        get() {
            if (field.isEmpty()) {
                field = "android=${Build.MODEL};version=${Build.VERSION.RELEASE};token=" + if (token.isEmpty()) appToken else token
            }
            return field
        }
        private set

    var appId = ""
        private set
    var appKey = ""
        private set
    var orgUrl = ""
    var imUrl = ""
        private set
    var wssUrl = ""
        private set
    var appToken = ""
        private set
    var account = ""
        private set
    var name = ""
        private set
    var face = ""
        private set
    var token = ""
        private set
    /**
     * 设备ID
     */
    var deviceUuid: String = ""
        private set
    /**
     * 企业ID
     */
    var companyId: String = ""
        private set

    init{
        mStorage = mApplication.getSharedPreferences("core_info", Application.MODE_PRIVATE)
        // getExternalFilesDir can return null when external storage is unavailable, in which case
        // the path falls back to an empty string.
        rootFacePath = mApplication.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let { it.absolutePath } ?: ""
        // 初始化 url 相关参数
        orgUrl= mStorage.get("orgUrl")
        imUrl= mStorage.get("imUrl")
        wssUrl= mStorage.get("wssUrl")
        // 读取appId
        appId = mStorage.get("appId")
        // 读取appKey
        appKey = mStorage.get("appKey")
        // 读取appToken
        appToken = mStorage.get("appToken")
        // account
        account = mStorage.get("account")
        // token
        token = mStorage.get("token")
        // 设备ID
        deviceUuid = mStorage.getDefaultNull("deviceUuid") ?: {
            val editor = mStorage.edit()
            val value = UUID.randomUUID().toString().lowercase(Locale.getDefault())
            editor.put("deviceUuid", value)
            editor.apply()
            value
        }()
        // 企业id
        companyId = mStorage.get("companyId")
        // 姓名
        name =  mStorage.get("name")
        // 头像id
        face =  mStorage.get("face")
    }

    /**
     * Reading back right after edit works because the preferences' in-memory copy is updated at
     * once, even though apply writes to disk later.
     */
    fun init(appId: String, appKey: String, orgUrl: String, imUrl: String, wssUrl: String){
        mStorage.edit {
            put("appId", appId)
            put("appKey", appKey)
            put("orgUrl", orgUrl)
            put("imUrl", imUrl)
            put("wssUrl", wssUrl)
        }
        this.orgUrl = mStorage.get("orgUrl")
        this.imUrl = mStorage.get("imUrl")
        this.wssUrl = mStorage.get("wssUrl")
        this.appId = mStorage.get("appId")
        this.appKey = mStorage.get("appKey")
    }

    fun setUrl(orgUrl: String, imUrl: String, wssUrl: String){
        mStorage.edit {
            put("orgUrl", orgUrl)
            put("imUrl", imUrl)
            put("wssUrl", wssUrl)
        }
        this.orgUrl = mStorage.get("orgUrl")
        this.imUrl = mStorage.get("imUrl")
        this.wssUrl = mStorage.get("wssUrl")
    }

    fun putAppToken(appToken: String){
        mStorage.edit {
            put("appToken", appToken)
        }
        this.appToken = mStorage.get("appToken")
    }

    /**
     * Stores the session fields but leaves token untouched, so token must be set separately
     * through putToken.
     */
    fun login(appToken: String, companyId: String, account: String, name: String, face: String){
        mStorage.edit {
            put("appToken", appToken)
            put("account", account)
            put("face", face)
            put("companyId", companyId)
            put("name", name)
        }
        this.appToken = mStorage.get("appToken")
        this.companyId = mStorage.get("companyId")
        this.account = mStorage.get("account")
        this.name = mStorage.get("name")
        this.face = mStorage.get("face")
    }

    fun putToken(token: String){
        mStorage.edit {
            put("token", token)
        }
        this.token = mStorage.get("token")
    }

    /**
     * appId, appKey, the URLs and deviceUuid survive logout. Only the session keys are removed,
     * and their properties are blanked to match.
     */
    fun logout(){
        mStorage.edit {
            remove("appToken")
            remove("account")
            remove("face")
            remove("companyId")
            remove("token")
            remove("name")
        }
        appToken = ""
        companyId = ""
        account = ""
        face = ""
        name = ""
        token = ""
    }

    /**
     * Unlike the other setters, this assigns the argument directly rather than reading it back
     * from storage.
     */
    fun setCompanyId(companyId: String) {
        mStorage.edit {
            put("companyId", companyId)
        }
        this.companyId = companyId
    }
}
