package org.welvoria.school.model

import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.profile.Profile

/** What the main screen is drawn from: menus, settings and profile. */
class AppDetails(
    var shopDrawer: List<Drawer>?,
    var retailsDrawer: List<Drawer>?,
    var settings: Settings?,
    var profile: Profile?,
    var score: Int
) {
    var appLogo: String = ""
    var appColor: String = ""
}
