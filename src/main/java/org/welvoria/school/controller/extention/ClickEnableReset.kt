/*
 * Runnable that sets the shared AppSchema.instance.clickDisable flag back to false each time it
 * runs.
 */
package org.welvoria.school.controller.extention

import org.welvoria.school.mvvm.schema.AppSchema

internal object ClickEnableReset:Runnable
{
    override fun run()
    {
        AppSchema.instance.clickDisable = false
    }
}
