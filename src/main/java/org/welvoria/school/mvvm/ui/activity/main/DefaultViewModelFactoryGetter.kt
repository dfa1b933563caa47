/*
 * Supplies the given activity's default ViewModel provider factory each time it is invoked, as a
 * function object.
 */
package org.welvoria.school.mvvm.ui.activity.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryGetter(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke() = activity.defaultViewModelProviderFactory

}
