/*
 * Finds which of the given permissions are not yet held. If some are missing, it suspends while a
 * FragmentPermission asks for them; if none are, it returns true at once.
 */
package core.permission

import android.content.pm.PackageManager.PERMISSION_DENIED

import androidx.core.content.ContextCompat

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun Permission.requestMissing(permissions: Array<out String>): Boolean {
    val missPermissions = mutableListOf<String>()
    permissions.forEach {
        val granted = ContextCompat.checkSelfPermission(mContext, it)
        // Only a PERMISSION_DENIED answer marks a permission as missing.
        if (granted == PERMISSION_DENIED) {
            missPermissions.add(it)
        }
    }

    if (missPermissions.isEmpty()) {
        return true
    }

    // The continuation is stored on the receiver, which is also passed to the fragment as its
    // listener. The coroutine stays suspended until that stored continuation is resumed.
    return suspendCancellableCoroutine { continuation ->
        mCancellableContinuation = continuation
        val permissionFragment = FragmentPermission.newInstance(
            this,
            missPermissions.toTypedArray()
        )
        mFragmentManager.beginTransaction()
            .add(permissionFragment, "permission_request")
            .commit()
    }
}
