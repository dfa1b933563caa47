/*
 * Suspends the calling coroutine for 250 ms without blocking its thread.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import kotlinx.coroutines.delay

suspend fun delayBeforeBackPress() {
    delay(250)
}
