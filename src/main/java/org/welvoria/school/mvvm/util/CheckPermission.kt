/*
 * Checks whether runtime permissions are granted. It uses ContextCompat on API 23 and up and
 * PermissionChecker below, and compares each result with PERMISSION_GRANTED.
 */
package org.welvoria.school.mvvm.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

fun hasPermission(context: Context, permissions: String): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ContextCompat.checkSelfPermission(
            context,
            permissions
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        PermissionChecker.checkSelfPermission(
            context,
            permissions
        ) == PackageManager.PERMISSION_GRANTED
    }
}

fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
    // Returns false at the first permission that is not granted and true only after all pass. With
    // no permissions it returns true without touching context, while a null context with any
    // permission throws at the !!.
    for (permission in permissions) {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                false
            } else {
                continue
            }
        } else {
            if (PermissionChecker.checkSelfPermission(
                    context!!,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                false
            } else {
                continue
            }
        }
    }

    return true
}
