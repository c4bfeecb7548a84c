/*
 * Callback through which the outcome of a permission request is reported.
 */
package core.permission

interface PermissionListener {
    fun onPermissionGrant(granted: Boolean)
}
