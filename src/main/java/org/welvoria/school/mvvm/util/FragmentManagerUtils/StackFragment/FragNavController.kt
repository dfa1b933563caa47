/*
 * Keeps its own list in step with the fragments added to one container, with the last entry shown
 * and the ones below hidden. setRootFragments has to come before initialize. initialize either
 * restores the list from tags saved by onSaveInstanceState or adds the chosen root. Push and pop
 * build one transaction with optional animations, commit it, then execute pending transactions so
 * the manager matches the list at once. Any fragment change made outside this controller is not
 * reflected in the list.
 */
package org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * One stack of fragments in one container: push hides the current fragment and shows the new one,
 * pop removes the top and shows the one below. Tags start with the fragment's class name.
 */
class FragNavController(private val fragmentManager: FragmentManager, private val containerId: Int) {

    /**
     * Index 0 is the root; the last entry is the visible fragment.
     */
    private val stack = mutableListOf<Fragment>()
    private var rootFragments: List<Fragment> = emptyList()
    /**
     * Appended to the class name so each tag is unique within this controller; it restarts at 0 in
     * a new instance.
     */
    private var tagCount = 0
    var defaultTransactionOptions: FragNavTransactionOptions? = null

    val currentFrag: Fragment? get() = stack.lastOrNull()
    /**
     * This is also true when the stack is empty.
     */
    val isRootFragment: Boolean get() = stack.size <= 1
    val fragmentManagerForDialog: FragmentManager get() = fragmentManager

    fun isFragmentStacksEmpty() = stack.isEmpty()

    fun setRootFragments(fragments: List<Fragment>) {
        rootFragments = fragments
    }

    /** Shows root fragment [index], or, after a recreation, the stack saved in [savedInstanceState]. */
    fun initialize(index: Int, savedInstanceState: Bundle?) {
        stack.clear()
        // Tags with no matching fragment are skipped; if any match, the restored stack is kept and
        // no root is added.
        savedInstanceState?.getStringArrayList(KEY_STACK)?.mapNotNullTo(stack) { fragmentManager.findFragmentByTag(it) }
        if (stack.isNotEmpty()) return
        // An index outside rootFragments leaves the stack empty.
        val root = rootFragments.getOrNull(index) ?: return
        stack.add(root)
        // commitNow puts the root in place before any push can hide it.
        fragmentManager.beginTransaction().add(containerId, root, newTag(root)).commitNow()
    }

    fun pushFragment(fragment: Fragment, options: FragNavTransactionOptions? = null) =
        pushFragmentSaveCurrent(fragment, options)

    fun pushFragmentSaveCurrent(fragment: Fragment, options: FragNavTransactionOptions? = null, tag: String? = null) {
        val transaction = transaction(options, false)
        // The fragment is hidden, not removed, so its view and state remain for a later pop.
        currentFrag?.let { transaction.hide(it) }
        transaction.add(containerId, fragment, tag ?: newTag(fragment)).commit()
        stack.add(fragment)
        fragmentManager.executePendingTransactions()
    }

    fun popFragment(options: FragNavTransactionOptions? = null) = popFragments(1, options)

    fun popFragments(count: Int, options: FragNavTransactionOptions? = null) {
        // The root is never popped.
        if (stack.size <= 1) return
        val transaction = transaction(options, true)
        // The count is capped, so a stack of 4 with count 10 removes 3 and leaves the root; a
        // count of 0 or less removes nothing.
        repeat(count.coerceAtMost(stack.size - 1)) { transaction.remove(stack.removeAt(stack.lastIndex)) }
        transaction.show(stack.last()).commit()
        fragmentManager.executePendingTransactions()
    }

    /**
     * Pops down to the root in one transaction.
     */
    fun clearStack() = popFragments(stack.size - 1)

    /** The tag of the fragment [n] places down the stack, counting the current one as 1. */
    fun findPrevFragmentName(n: Int): String? = stack.getOrNull(stack.size - n)?.tag

    fun onSaveInstanceState(outState: Bundle) {
        // Untagged fragments are left out and are not restored.
        outState.putStringArrayList(KEY_STACK, ArrayList(stack.mapNotNull { it.tag }))
    }

    private fun newTag(fragment: Fragment) = fragment.javaClass.name + ++tagCount

    private fun transaction(options: FragNavTransactionOptions?, pop: Boolean): FragmentTransaction {
        val transaction = fragmentManager.beginTransaction()
        (options ?: defaultTransactionOptions)?.let {
            if (pop) transaction.setCustomAnimations(it.popEnterAnimation, it.popExitAnimation)
            else transaction.setCustomAnimations(it.enterAnimation, it.exitAnimation)
        }
        return transaction
    }

    private companion object {
        const val KEY_STACK = "fragNavStack"
    }
}
