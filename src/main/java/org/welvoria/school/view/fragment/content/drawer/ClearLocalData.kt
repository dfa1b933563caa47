package org.welvoria.school.view.fragment.content.drawer

import org.welvoria.school.controller.MApp

/** Logout: empties the app's databases and deletes its downloaded and cached files. */
fun clearLocalData() {
    MApp.database?.clearAllTables()
    MApp.pgDatabase?.clearAllTables()
    val context = MApp.applicationContext()
    context.filesDir.listFiles()?.forEach { it.deleteRecursively() }
    context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
}
