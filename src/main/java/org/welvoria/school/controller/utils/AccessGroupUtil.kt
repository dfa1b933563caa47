package org.welvoria.school.controller.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.AccessGroups

/** The user's access groups (roles) as stored at login. */
suspend fun getAccessList(): List<AccessGroups> = withContext(Dispatchers.IO) {
    MApp.database?.accessGroupsDao?.getAll() ?: emptyList()
}

/** The access group the user works in now, or null when none is selected. */
suspend fun getCheckedAccessGroup(): AccessGroups? = withContext(Dispatchers.IO) {
    MApp.database?.accessGroupsDao?.getChecked()
}

/** Makes [accessId] the selected access group and stores the list. */
suspend fun checkAccessGroup(accessGroups: List<AccessGroups>, accessId: Int) = withContext(Dispatchers.IO) {
    accessGroups.forEach { it.selected = if (it.accessId == accessId) 1 else 0 }
    MApp.database?.accessGroupsDao?.insertAll(accessGroups)
}

/** Goes back to the access group [accessId] (after a switch that did not complete). */
fun setSelectedAccess(accessId: Int) {
    GlobalScope.launch(Dispatchers.IO) { checkAccessGroup(getAccessList(), accessId) }
}
