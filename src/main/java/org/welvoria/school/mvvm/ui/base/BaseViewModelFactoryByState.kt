/*
 * Builds MainViewModel through the saved-state factory API, so the ViewModel gets a
 * SavedStateHandle tied to the given owner, seeded with defaultArgs.
 */
package org.welvoria.school.mvvm.ui.base

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import org.welvoria.school.mvvm.data.repository.main.MainRepository
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel

class BaseViewModelFactoryByState(
    val app: Application,
    val repository: Any? = null,
    val mainViewModel: MainViewModel? = null,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle? = null,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        return when {
            // MainViewModel is the only supported class. The stored repository must be a
            // MainRepository, the framework-supplied handle is passed through unchanged, and any
            // other class throws IllegalArgumentException.
            modelClass.isAssignableFrom(MainViewModel::class.java) -> MainViewModel(
                app,
                repository as MainRepository,
                handle
            ) as T
            else -> throw IllegalArgumentException("Unable to construct viewModel")
        }
    }
}
