/*
 * Runnable whose run does nothing, a no-op splash action.
 */
package org.welvoria.school.mvvm.ui.fragment.login

object PlaySplashEmptyRunnable : Runnable {
    override fun run() {
        // show nothing
    }

}
