package core.serve.ws

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

suspend fun JWebSocketClient.startWebSocket(
    mobileDeviceType: Int,
    mobileDeviceToken: String,
): Boolean = withContext(Dispatchers.Default) {
    Timber.i("startWebSocket==================== ${starting.get()}")
    // Stopping first cancels any running start job and clears the flag, so a repeated call
    // restarts the loop with the new device values.
    stopWebSocket()
    // Only the caller that flips the flag launches the loop; a concurrent caller that loses
    // returns the current flag instead.
    if (starting.compareAndSet(false, true)) {
        // The loop keeps running only while this stored value is 0; stopWebSocket writes 1.
        DbCore.put("web_socket_state", 0)
        DbCore.put("mobileDeviceType", mobileDeviceType)
        DbCore.put("mobileDeviceToken", mobileDeviceToken)
        mJWebSocketStartJob = this@startWebSocket.launch(Dispatchers.Default) {
            startWebSocketJob()
        }
    } else {
        Timber.i("startWebSocket ===================== ${starting.get()}")
        return@withContext starting.get()
    }
    Timber.i("startWebSocket ===================== ${starting.get()}")
    return@withContext starting.get()
}

suspend fun JWebSocketClient.stopWebSocket(): Boolean {
    return withContext(Dispatchers.Default) {
        Timber.i("stopWebSocket===================== ${starting.get()}")
        // Proceeds only when the flag was set; an already stopped client returns true straight
        // away.
        if (!starting.compareAndSet(true, false)) {
            Timber.i("stopWebSocket===================== ${starting.get()}")
            return@withContext !starting.get()
        }

        // Waits for the start job's finally block, so openBlock in the loop cannot overlap with
        // closeBlock below.
        cancelWebSocketStartJobBlock()
        Timber.i("---cancelWebSocketStartJobBlock end")

        DbCore.put("web_socket_state", 1)
        mICoreStub.mTopicServe.stopSendMessageLooper()
        // While still open, resends the login request with mobileDeviceType -1 and receiveAccount
        // cleared.
        if (isOpen && null != mLoginRequest) {
            mLoginRequest!!.apply {
                mobileDeviceType = -1
                receiveAccount = null
            }
            val json = JSON.toJson(mLoginRequest!!)
            val data = DataPacket(1, null, json, null)
            sendText(JSON.toJson(data))
        }
        // Cleared so the next start builds a request from the newly stored device values.
        mLoginRequest = null
        closeBlock()

        Timber.i("stopWebSocket===================== ${starting.get()}")
        return@withContext !starting.get()
    }
}

private suspend fun JWebSocketClient.cancelWebSocketStartJobBlock() {
    withContext(Dispatchers.Default) {
        mJWebSocketStartJob?.let {
            // An inactive job has already run its finally block, so suspending here would never
            // resume.
            if (it.isActive) {
                // Suspends until the start job's finally block resumes this continuation
                suspendCancellableCoroutine<Any?> { continuation ->
                    mJWebSocketStartJobCancellable = continuation
                    // Cancel only after the continuation is stored, so the job's finally block
                    // finds it.
                    it.cancel()
                }
            }
        }
    }
}

private suspend fun JWebSocketClient.startWebSocketJob() {
    withContext(Dispatchers.IO) {
        try {
            mICoreStub.mTopicServe.startSendMessageLooper(coroutineScope = mICoreStub)
            launch(Dispatchers.IO) {
                mICoreStub.mTopicServe.refreshTopicByReserved()
                mICoreStub.mTopicServe.refreshTopicByMessage()
            }
            while (isActive && starting.get()) {
                try {
                    if (!isOpen) {
                        val webSocketState = withContext(Dispatchers.IO) {
                            try {
                                val text = DbCore.daoKeyValue.get("web_socket_state")
                                Timber.i("get key=%s value=%s", "web_socket_state", text)
                                // An empty or unparsable value gives null, which is not 0, so the
                                // loop ends.
                                if (!TextUtils.isEmpty(text)) JSON.fromJson<Int>(text, object : TypeToken<Int>() {}.type) else null
                            } catch (e: Exception) {
                                null
                            }
                        }
                        if (0 == webSocketState) {
                            if (null == mLoginRequest) {
                                // The request is built once and reused on every reconnect until
                                // stopWebSocket clears it.
                                if (null != mICoreStub.webSocketToken) {
                                    mLoginRequest = LoginRequest().apply {
                                        appId = mICoreStub.mCoreInfo.appId
                                        appKey = mICoreStub.mCoreInfo.appKey
                                        companyId = mICoreStub.mCoreInfo.companyId
                                        deviceId = mICoreStub.mCoreInfo.deviceUuid
                                        deviceType = "2"
                                        nickname = mICoreStub.mCoreInfo.name
                                        token = mICoreStub.mCoreInfo.token
                                        version = 2
                                        username = mICoreStub.mCoreInfo.account
                                        mobileDeviceType = withContext(Dispatchers.IO) {
                                            try {
                                                val text = DbCore.daoKeyValue.get("mobileDeviceType")
                                                Timber.i("get key=%s value=%s", "mobileDeviceType", text)
                                                if (!TextUtils.isEmpty(text)) JSON.fromJson<Int>(text, object : TypeToken<Int>() {}.type) else null
                                            } catch (e: Exception) {
                                                null
                                            }
                                        }
                                        notifyType = 4
                                        receiveAccount = withContext(Dispatchers.IO) {
                                            try {
                                                val text = DbCore.daoKeyValue.get("mobileDeviceToken")
                                                Timber.i("get key=%s value=%s", "mobileDeviceToken", text)
                                                if (!TextUtils.isEmpty(text)) JSON.fromJson<String>(text, object : TypeToken<String>() {}.type) else null
                                            } catch (e: Exception) {
                                                null
                                            }
                                        }
                                    }
                                }
                            }
                            openBlock()
                        } else {
                            // Any stored state other than 0 ends the start loop
                            break
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    // Waits 10 000 ms between checks, even after an exception; cancellation during
                    // this wait ends the loop.
                    delay(1000 * 10)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Resumes a waiting stopWebSocket on every exit path; the isActive check keeps it from
            // being resumed twice.
            mJWebSocketStartJobCancellable?.let {
                if (it.isActive) {
                    it.resume(Unit)
                }
            }
            mJWebSocketStartJobCancellable = null
            Timber.i("startWebSocketJob end")
        }
    }
}

private inline fun JWebSocketClient.launchTryCatch(
    context: CoroutineContext = Dispatchers.IO,
    crossinline block: suspend () -> Unit,
): Job = launch(context) {
    try {
        block()
    } catch (e: Exception) {
        Timber.e(e)
    }
}
