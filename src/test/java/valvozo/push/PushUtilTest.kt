/*
 * Tests PushUtil's choice of pusher from ROM system properties, and how getToken waits for a
 * token. Without a known ROM property, the type is 0, the token is null and init creates the
 * "im_push" channel. A Flyme display id gives type 3, and the token arrives only through
 * MzPushReceiver. A MIUI version gives type 2, and a failed register result ends the wait with
 * null.
 */
package valvozo.push

import android.app.NotificationManager
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties
import valvozo.push.mi.MiPushReceiver
import valvozo.push.mz.MzPushReceiver

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushUtilTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun plainRomGetsNoPusherAndTheChannel() = runBlocking {
        PushUtil.init(app)

        assertEquals(0, PushUtil.getMobileDeviceType())
        // NoPusher answers at once instead of letting the caller wait out its timeout.
        assertNull(withTimeout(2000) { PushUtil.getToken(5000) })
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("im_push"))
    }

    @Test
    fun flymeTokenComesOnlyThroughTheReceiver() = runBlocking {
        ShadowSystemProperties.override("ro.build.display.id", "Flyme 9.2.0.0A")
        PushUtil.init(app)
        assertEquals(3, PushUtil.getMobileDeviceType())
        // No token has been delivered yet, so the call ends with null after 200 ms.
        assertNull(PushUtil.getToken(200))

        // Inside runBlocking, the async body only starts running when the loop below suspends at
        // delay.
        val token = async { PushUtil.getToken(5000) }
        // Delivered until the waiting call has parked and taken it.
        while (token.isActive) {
            MzPushReceiver().onRegister(app, "mz-token")
            delay(50)
        }

        assertEquals("mz-token", token.await())
        // Once received, the token is kept, so even a 1 ms wait returns it.
        assertEquals("mz-token", PushUtil.getToken(1))
    }

    @Test
    fun miuiRegisterFailureAnswersNullAtOnce() = runBlocking {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140")
        PushUtil.init(app)
        assertEquals(2, PushUtil.getMobileDeviceType())

        // Well before getToken's own 30 s timeout, the failure result ends the wait.
        val token = withTimeout(20000) {
            val waiting = async { PushUtil.getToken(30000) }
            while (waiting.isActive) {
                // A result whose code is not zero stands for a failed registration.
                MiPushReceiver().onReceiveRegisterResult(app, MiPushCommandMessage(70000001L, "timeout", null))
                delay(50)
            }
            waiting.await()
        }
        assertNull(token)
    }
}
