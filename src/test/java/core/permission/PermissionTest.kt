/*
 * Checks Permission.request for CAMERA, run in a coroutine of an AppCompatActivity. The answer
 * lands in granted, and the fragment tagged permission_request shows whether the system was asked:
 * it must be absent when the permission is already held, and removed again once the request ends,
 * whether by refusal or by the activity being recreated.
 */
package core.permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanrolor.holosens.op.runUntil
import kotlinx.coroutines.launch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * null until the request's coroutine finishes; runUntil polls on it.
     */
    private var granted: Boolean? = null

    private fun request() {
        activity.lifecycleScope.launch { granted = Permission(activity).request(Manifest.permission.CAMERA) }
    }

    @Test
    fun heldPermissionIsGrantedWithoutAsking() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        request()
        runUntil { granted != null }
        assertTrue(granted!!)
        assertNull(activity.supportFragmentManager.findFragmentByTag("permission_request"))
    }

    @Test
    fun refusedPermissionAnswersFalseAndEndsTheRequest() {
        request()
        runUntil { activity.supportFragmentManager.findFragmentByTag("permission_request") != null }
        val fragment = activity.supportFragmentManager.findFragmentByTag("permission_request") as FragmentPermission
        // Plays the system's answer by calling the fragment's result method with request code 1008
        // and a denial.
        fragment.onRequestPermissionsResult(1008, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        runUntil { granted != null && activity.supportFragmentManager.findFragmentByTag("permission_request") == null }
        assertFalse(granted!!)
    }

    @Test
    fun requestShowingWhenTheActivityIsRecreatedEndsWithoutACrash() {
        request()
        runUntil { activity.supportFragmentManager.findFragmentByTag("permission_request") != null }
        // recreate() destroys the first activity, which cancels its lifecycleScope coroutine; the
        // new activity must end up without the fragment, and nothing may throw.
        controller.recreate()
        runUntil { controller.get().supportFragmentManager.findFragmentByTag("permission_request") == null }
    }
}
