/*
 * Holds the four animation resources a FragNavController transaction uses: enter and exit on push,
 * popEnter and popExit on pop. It is built only through Builder. A builder never given
 * customAnimations yields zeros, meaning no animation.
 */
package org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment

import androidx.annotation.AnimRes

/** Animations of one push or pop of a FragNavController. */
class FragNavTransactionOptions private constructor(
    @AnimRes val enterAnimation: Int, @AnimRes val exitAnimation: Int,
    @AnimRes val popEnterAnimation: Int, @AnimRes val popExitAnimation: Int
) {
    class Builder {
        private var anims = IntArray(4)
        fun customAnimations(@AnimRes enter: Int, @AnimRes exit: Int, @AnimRes popEnter: Int, @AnimRes popExit: Int) =
            apply { anims = intArrayOf(enter, exit, popEnter, popExit) }

        fun build() = FragNavTransactionOptions(anims[0], anims[1], anims[2], anims[3])
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
