/*
 * Binds the web view screen's view model to its repository and passes both to BaseViewModel.
 */
package org.welvoria.school.mvvm.ui.fragment.webview

import android.app.Application
import org.welvoria.school.mvvm.data.repository.webview.WebViewRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

class WebViewModel(app: Application, val repository: WebViewRepository) :
    BaseViewModel(app, repository)
