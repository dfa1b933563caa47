/*
 * Hands a changed Survey to the database's survey DAO; updateSurvey suspends, so it is called from
 * a coroutine.
 */
package org.welvoria.school.mvvm.ui.fragment.survey

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.models.local.survey.Survey
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** The surveys the hub reports as answered. */
class SurveyRepository(db: AppDatabase) : BaseRepository(db) {

    suspend fun updateSurvey(survey: Survey) = db.surveyDao.updateSurvey(survey)
}
