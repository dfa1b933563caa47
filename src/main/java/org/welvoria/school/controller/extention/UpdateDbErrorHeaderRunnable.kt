/*
 * Runnable that puts the stored header title back in place.
 */
package org.welvoria.school.controller.extention

import org.welvoria.school.mvvm.schema.AppSchema

class UpdateDbErrorHeaderRunnable : Runnable {
    override fun run() {
        setHeaderTitle(AppSchema.instance.headerTitle)
    }
}
