package org.welvoria.school.mvvm.ui.fragment.survey

import android.app.Application
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** View model of SurveyFragment; the answered surveys are stored by the hub connection. */
class SurveyViewModel(app: Application, val repo: SurveyRepository) : BaseViewModel(app, repo)
