package org.welvoria.school.mvvm.util.viewUtils.view.Permission

import androidx.annotation.DrawableRes

/** One permission asked by MPermission, with the text and icon shown for it. */
data class PermissionItem(val permission: String, val permissionName: String, @DrawableRes val permissionIconRes: Int)
