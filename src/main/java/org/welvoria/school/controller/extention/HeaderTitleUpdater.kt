/*
 * Function object that ignores its Context argument and passes AppSchema.instance.headerTitle to
 * setHeaderTitle.
 */
package org.welvoria.school.controller.extention

import android.content.Context
import org.welvoria.school.mvvm.schema.AppSchema

internal object HeaderTitleUpdater: (Context)->Unit
{
    override fun invoke(p1: Context)
    {
        setHeaderTitle(AppSchema.instance.headerTitle)
    }
}
