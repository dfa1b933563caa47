/*
 * Context callback that sets the header title to the value stored in the app schema.
 */
package org.welvoria.school.controller.extention

import android.content.Context

import org.welvoria.school.mvvm.schema.AppSchema

internal object UpdateDbHeaderTitleLambda : (Context) -> Unit {
    override fun invoke(applicationContext: Context) {
        setHeaderTitle(AppSchema.instance.headerTitle)
    }
}
