/*
 * Writes the stored settings' bar colour into a shared reference, or null if unavailable.
 */
package org.welvoria.school.v2.ui.feedback

import kotlin.jvm.internal.Ref
import org.welvoria.school.controller.MApp

suspend fun loadBarColor(barColor: Ref.ObjectRef<String?>) {
    barColor.element = MApp.database?.appDao?.getSettings()?.barColor
}
