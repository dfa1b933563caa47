/*
 * Fetches an exam's questions from the remote API, sending the exam id as a plain-text request
 * body and handing the raw JSON response back to the exam view model.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.welvoria.school.mvvm.ui.fragment.exam

import com.google.gson.JsonObject

import okhttp3.MediaType
import okhttp3.RequestBody

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.repository.BaseRepository
import org.welvoria.school.view.fragment.content.ExamFragment

import retrofit2.Response

class ExamRepository(db : AppDatabase): BaseRepository(db) {

    // The request uses the exam id held by ExamFragment, not the passed examId
    suspend fun getQuestions(examId : String): Response<JsonObject> {
        val reqBody = RequestBody.create(MediaType.parse("text/plain"), ExamFragment.examID)
        // Failures are not caught here; the view model catches IOException.
        return RetrofitInstance.api.getExam(reqBody)
    }

}
