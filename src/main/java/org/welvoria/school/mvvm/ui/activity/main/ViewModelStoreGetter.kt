/*
 * Returns the given activity's ViewModelStore whenever it is invoked, as a function object.
 */
package org.welvoria.school.mvvm.ui.activity.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke() = activity.viewModelStore

}
