/*
 * Exposes its repository publicly and adds no logic beyond BaseViewModel.
 */
package org.welvoria.school.v2.ui.bmr

import android.app.Application
import org.welvoria.school.mvvm.ui.base.BaseViewModel

class BmrViewModel(app:Application, val repos: BmrRepository): BaseViewModel(app, repos)
