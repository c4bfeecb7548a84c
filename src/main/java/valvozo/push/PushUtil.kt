/*
 * Picks one push implementation from the device ROM name and exposes token retrieval to
 * coroutines. init must run first, since pusher is lateinit and every other member reads it.
 * getToken runs on the IO dispatcher, returns a cached token directly and otherwise suspends on
 * register until a callback arrives or the timeout passes. init also creates a low-importance
 * notification channel on Android O and later.
 */
package valvozo.push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import valvozo.push.base.AbsPusher
import valvozo.push.base.DeviceUtil
import valvozo.push.base.IRegisterCall
import valvozo.push.hw.HwPusher
import valvozo.push.mi.MiPusher
import valvozo.push.mz.MzPusher

object PushUtil {
    private lateinit var pusher: AbsPusher

    /**
     * 设备type
     * 1:华为
     * 2:Mi
     * 3:魅族
     */
    fun getMobileDeviceType(): Int {
        // Returns 0 for NoPusher or any other type.
        return when (pusher) {
            is HwPusher -> 1
            is MiPusher -> 2
            is MzPusher -> 3
            else -> 0
        }
    }

    private fun createPusher(application: Application): AbsPusher {
        var rom = DeviceUtil.romName
        // An empty ROM name becomes "default", which matches no case and yields NoPusher.
        if (TextUtils.isEmpty(rom)) {
            rom = "default"
        }
        var pusher: AbsPusher = when (rom) {
            "FLYME" -> MzPusher()
            "MIUI" -> MiPusher()
            "EMUI" -> HwPusher()
            else -> NoPusher()
        }
        pusher.init(application)
        if (pusher !is NoPusher) {
            // An unsupported device falls back to a fresh, initialized NoPusher.
            if (!pusher.isSupport(application)) {
                pusher = NoPusher()
                pusher.init(application)
            }
        }
        return pusher
    }

    fun init(application: Application) {
        pusher = createPusher(application)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                "im_push", "message_dw", NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }

    }

    internal fun register(registerCall: IRegisterCall) {
        val token = pusher.token ?: ""
        // A cached token is delivered synchronously without registering again.
        if (token.isNotEmpty()) {
            registerCall.success(token)
        } else {
            pusher.register(registerCall)
        }
    }

    suspend fun getToken(timeOut: Long): String? =
        withContext(Dispatchers.IO) {
            val token = pusher.token
            if (token.isNotEmpty()) {
                pusher.token
            } else {
                // A non-positive timeout waits with no limit, and a registration error is thrown
                // to the caller.
                if (timeOut <= 0) {
                    suspendCancellableCoroutine {
                        register(ContinuationRegisterCall(it))
                    }

                } else {
                    try {
                        withTimeout(timeOut) {
                            suspendCancellableCoroutine {
                                register(ContinuationRegisterCall(it))
                            }
                        }
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }


}
