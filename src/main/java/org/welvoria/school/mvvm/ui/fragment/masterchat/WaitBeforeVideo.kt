/*
 * Suspends the calling coroutine for 300 milliseconds without blocking its thread.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import kotlinx.coroutines.delay

suspend fun waitBeforeVideo() = delay(300)
