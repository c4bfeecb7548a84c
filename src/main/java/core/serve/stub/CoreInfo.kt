/*
 * Keeps the app's endpoint URLs, app credentials, session token and user profile in memory,
 * mirrored in a private SharedPreferences file named "core_info". The init block loads every value
 * when the object is built. After that, init, setUrl, login, putToken and setCompanyId write keys
 * to storage and then refresh the matching properties, and logout removes the session keys. The
 * device UUID is created once and kept across logouts.
 */
package core.serve.stub

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import core.common.get
import core.common.getDefaultNull
import core.common.put
import java.util.Locale
import java.util.UUID

class CoreInfo(val mApplication: Application) {
    var orgUrl: String = ""
    var imUrl: String = ""
        private set
    var wssUrl: String = ""
        private set
    var appId: String = ""
        private set
    var appKey: String = ""
        private set
    var appToken: String = ""
        private set
    var account: String = ""
        private set
    var name: String = ""
        private set
    var face: String = ""
        private set
    var token: String = ""
        private set
    var deviceUuid: String = ""
        private set
    var companyId: String = ""
        private set
    var userAgent: String = ""
        get() {
            // Built once on first access and cached afterwards
            if (field.isEmpty()) {
                // Uses token, falling back to appToken when token is empty; with token "" and
                // appToken "abc" it ends in "token=abc".
                field = "android=${Build.MODEL};version=${Build.VERSION.RELEASE};token=${if (token.isEmpty()) appToken else token}"
            }
            return field
        }
        private set

    /**
     * Declared before the init block so it is already assigned when the init block reads it, since
     * initializers run in textual order.
     */
    private val mStorage: SharedPreferences = mApplication.getSharedPreferences(
        "core_info",
        Context.MODE_PRIVATE
    )

    init {
        orgUrl = mStorage.get(KEY_ORG_URL)
        imUrl = mStorage.get(KEY_IM_URL)
        wssUrl = mStorage.get(KEY_WS_URL)
        appId = mStorage.get(KEY_APP_ID)
        appKey = mStorage.get(KEY_APP_KEY)
        appToken = mStorage.get(KEY_APP_TOKEN)
        account = mStorage.get(KEY_ACCOUNT)

        token = mStorage.get(KEY_TOKEN)
        // When no stored UUID comes back, a random lowercase one is generated and saved, so later
        // instances reuse the same id.
        deviceUuid = mStorage.getDefaultNull(KEY_DEVICE_UUID) ?: run {
            val uuid = UUID.randomUUID().toString().lowercase(Locale.getDefault())
            mStorage.edit {
                put(KEY_DEVICE_UUID, uuid)
            }
            uuid
        }

        companyId = mStorage.get(KEY_COMPANY_ID)

        name = mStorage.get(KEY_NAME)
        face = mStorage.get(KEY_FACE)
    }

    fun init(
        appId: String,
        appKey: String,
        orgUrl: String,
        imUrl: String,
        wssUrl: String
    ) {
        // Saves the values first and then reads them back, so each property matches what storage
        // holds.
        mStorage.edit {
            put(KEY_APP_ID, appId)
            put(KEY_APP_KEY, appKey)
            put(KEY_ORG_URL, orgUrl)
            put(KEY_IM_URL, imUrl)
            put(KEY_WS_URL, wssUrl)
        }
        this.orgUrl = mStorage.get(KEY_ORG_URL)
        this.imUrl = mStorage.get(KEY_IM_URL)
        this.wssUrl = mStorage.get(KEY_WS_URL)

        this.appId = mStorage.get(KEY_APP_ID)
        this.appKey = mStorage.get(KEY_APP_KEY)
    }

    fun setUrl(
        orgUrl: String,
        imUrl: String,
        wssUrl: String
    ) {
        // Changes only the three endpoints and leaves the app id, app key and session untouched.
        mStorage.edit {
            put(KEY_ORG_URL, orgUrl)
            put(KEY_IM_URL, imUrl)
            put(KEY_WS_URL, wssUrl)
        }

        this.orgUrl = mStorage.get(KEY_ORG_URL)
        this.imUrl = mStorage.get(KEY_IM_URL)
        this.wssUrl = mStorage.get(KEY_WS_URL)
    }

    fun login(
        appToken: String,
        companyId: String,
        account: String,
        name: String,
        face: String
    ) {
        // Stores the profile in one edit and then reloads the properties; the token key is left
        // alone, so putToken handles it separately.
        mStorage.edit {
            put(KEY_APP_TOKEN, appToken)
            put(KEY_ACCOUNT, account)
            put(KEY_FACE, face)

            put(KEY_COMPANY_ID, companyId)

            put(KEY_NAME, name)
        }
        this.appToken = mStorage.get(KEY_APP_TOKEN)
        this.companyId = mStorage.get(KEY_COMPANY_ID)

        this.account = mStorage.get(KEY_ACCOUNT)
        this.name = mStorage.get(KEY_NAME)
        this.face = mStorage.get(KEY_FACE)
    }

    fun putToken(
        token: String
    ) {
        mStorage.edit {
            put(KEY_TOKEN, token)
        }

        this.token = mStorage.get(KEY_TOKEN)
    }

    /**
     * Clears the session and profile keys. The URLs, app id, app key and device UUID stay in
     * storage and in memory.
     */
    fun logout() {
        mStorage.edit {
            remove(KEY_APP_TOKEN)
            remove(KEY_ACCOUNT)
            remove(KEY_FACE)
            remove(KEY_COMPANY_ID)
            remove(KEY_TOKEN)
            remove(KEY_NAME)
        }
        appToken = ""
        companyId = ""
        account = ""
        face = ""
        name = ""
        token = ""
    }

    fun setCompanyId(companyId: String) {
        mStorage.edit {
            put(KEY_COMPANY_ID, companyId)
        }
        // Assigns the argument directly instead of reading it back from storage.
        this.companyId = companyId
    }

    companion object {
        private const val KEY_ORG_URL = "orgUrl"
        private const val KEY_IM_URL = "imUrl"
        private const val KEY_WS_URL = "wssUrl"
        private const val KEY_APP_ID = "appId"
        private const val KEY_APP_KEY = "appKey"
        private const val KEY_APP_TOKEN = "appToken"
        private const val KEY_ACCOUNT = "account"
        private const val KEY_FACE = "face"
        private const val KEY_TOKEN = "token"
        private const val KEY_COMPANY_ID = "companyId"
        private const val KEY_NAME = "name"
        private const val KEY_DEVICE_UUID = "deviceUuid"
    }

}
