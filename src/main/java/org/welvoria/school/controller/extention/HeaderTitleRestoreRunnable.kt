/*
 * Runnable that restores the header title stored in the app schema.
 */
package org.welvoria.school.controller.extention

import org.welvoria.school.mvvm.schema.AppSchema

class HeaderTitleRestoreRunnable : Runnable {
    override fun run() {
        setHeaderTitle(AppSchema.instance.headerTitle)
    }
}
