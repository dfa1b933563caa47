package org.welvoria.school.controller.extention

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.activity.main.ProfileObserver

/** Shows the header title on the main screen. */
fun setHeaderTitle(title: String?) {
    val activity = AppSchema.instance.activityContext as? MainActivity ?: return
    activity.runOnUiThread { activity.setHeaderTitle(title) }
}

/** Shows the stored profile (name, score, picture) in the main screen's drawer. */
fun setDrawerProfileDetails() {
    val activity = AppSchema.instance.activityContext as? MainActivity ?: return
    GlobalScope.launch(Dispatchers.Main) {
        val profile = withContext(Dispatchers.IO) { MApp.database?.profileDao?.getProfile() }
        ProfileObserver(activity).onChanged(profile)
    }
}
