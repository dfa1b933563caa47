/*
 * Handles a failed data update: it ends the access switch, clears the loading flag, stops
 * refreshing and shows an error header title.
 */
package org.welvoria.school.controller.extention

import android.content.Context
import android.os.Handler
import android.os.Looper

import org.welvoria.school.mvvm.schema.AppSchema

internal object UpdateDbErrorLambda : (Context) -> Unit {
    override fun invoke(applicationContext: Context) {
        stopAccessSwitchProcess()
        AppSchema.instance.apply {
            loadingHomeData = false
        }

        disableRefreshing()
        setHeaderTitle("خطا در دریافت اطلاعات")
        // After 2000 ms on the main thread, the stored header title replaces the error text.
        Handler(Looper.getMainLooper()).postDelayed(
            UpdateDbErrorHeaderRunnable(), 2000
        )
    }
}
