/*
 * Callbacks from MPermission.checkMutiPermission: onClose when the request is declined or cannot
 * run, onFinish when all permissions are granted, and onDeny or onGuarantee once per permission
 * that was asked for.
 */
package org.welvoria.school.mvvm.util.viewUtils.view.Permission

/** Outcome of MPermission.checkMutiPermission. */
interface PermissionCallback {
    fun onClose()
    fun onFinish()
    fun onDeny(permission: String, position: Int)
    fun onGuarantee(permission: String, position: Int)
}
