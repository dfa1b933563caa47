/*
 * Reports whether any display is on and whether the keyguard is locked.
 */
package org.welvoria.school.mvvm.util

import android.app.KeyguardManager
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.PowerManager
import android.view.Display

fun isScreenOn(context: Context): Boolean {
    var screenOn = false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val displays = dm.displays
        // Any display not in STATE_OFF counts, so a dozing display counts as on, and one such
        // display is enough.
        for (display in displays) {
            if (display.state != Display.STATE_OFF) {
                screenOn = true
            }
        }
    } else {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (pm.isScreenOn) {
            screenOn = true
        }
    }
    return screenOn
}

fun isScreenLock(context: Context): Boolean {
    val kq = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    // This is the lock state only, so it can be true while the screen is on.
    return kq.isKeyguardLocked
}
