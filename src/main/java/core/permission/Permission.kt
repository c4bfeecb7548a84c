/*
 * Suspends a caller until a permission request is answered and returns the outcome. The state
 * shared between request and the listener callback is mCancellableContinuation. When the answer
 * arrives, onPermissionGrant removes the fragment tagged "permission_request" and resumes that
 * continuation once.
 */
package core.permission

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Asks for runtime permissions from a coroutine; true when all of them are granted.
 */
class Permission(activity: FragmentActivity) : PermissionListener {
    internal val mContext: Context = activity
    internal val mFragmentManager: FragmentManager = activity.supportFragmentManager
    internal var mCancellableContinuation: CancellableContinuation<Boolean>? = null

    suspend fun request(permission: String): Boolean = request(arrayOf(permission))

    /**
     * The switch to Dispatchers.Main makes requestMissing run on the main thread, whatever
     * dispatcher the caller used.
     */
    suspend fun request(permissions: Array<String>): Boolean = withContext(Dispatchers.Main) {
        requestMissing(permissions)
    }

    override fun onPermissionGrant(granted: Boolean) {
        mFragmentManager.findFragmentByTag("permission_request")?.let {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            mFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        // Skips resuming when the coroutine is already cancelled or resumed. Clearing the field
        // afterwards makes a repeated callback do nothing.
        mCancellableContinuation?.takeIf { it.isActive }?.resume(granted)
        mCancellableContinuation = null
    }
}
