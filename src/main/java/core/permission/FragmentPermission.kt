/*
 * Asks the system for a set of runtime permissions when the fragment is created, and tells a
 * listener whether all of them were granted. The companion factory must be used, because it fills
 * the two lateinit fields that onCreate and the result callback read. The caller adds the fragment
 * to a fragment manager. The request starts in onCreate, and the answer arrives in
 * onRequestPermissionsResult.
 */
package core.permission

import android.content.pm.PackageManager
import android.os.Bundle

import androidx.fragment.app.Fragment

class FragmentPermission : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(
            l: PermissionListener,
            permissions: Array<String>
        ): FragmentPermission {
            val permission = FragmentPermission()
            permission.mPermissions = permissions
            permission.mPermissionListener = l

            return permission
        }
    }

    private lateinit var mPermissionListener: PermissionListener
    private lateinit var mPermissions: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system restores after recreation has no request to make and no listener
        // to answer, so it removes itself.
        if (!::mPermissions.isInitialized) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }
        requestPermissions(mPermissions, 1008)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Starts true, so an empty grantResults array reports granted. Any single entry that is
        // not PERMISSION_GRANTED turns it false.
        var granted = true
        grantResults.forEach {
            if (it != PackageManager.PERMISSION_GRANTED) {
                granted = false
            }
        }

        mPermissionListener.onPermissionGrant(granted)
    }
}
