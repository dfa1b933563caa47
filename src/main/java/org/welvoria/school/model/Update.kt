package org.welvoria.school.model

import java.io.Serializable

/** The newest app version the server offers. */
class Update : Serializable {
    var versionCode: Int = 0
    var forceUpgrade: Boolean = false
    var changeLog: String = ""
    var apkUrl: String = ""
}
