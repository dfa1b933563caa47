package org.welvoria.school.mvvm.ui.fragment.exam

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.AppTestNet
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.view.fragment.content.ExamFragment

/** An exam's questions fetched through ExamViewModel (answers are sent by ExamFragment itself). */
@RunWith(RobolectricTestRunner::class)
class ExamViewModelTest {
    private val app get() = RuntimeEnvironment.getApplication() as MApp

    @Test
    fun fetchesTheExamTheFragmentNamed() {
        SchoolServerFixture.server.state.exams["71"] = JsonParser.parseString(
            """{"id":71,"title":"Math","questions":[{"id":1,"question_type":"text","title":"2+2?"}]}"""
        ).asJsonObject
        AppTestNet.online(app, "09121110003")
        val vm = BaseViewModelFactory(app, ExamRepository(MApp.database!!)).create(ExamViewModel::class.java)

        ExamFragment.examID = "71" // as ExamFragment.createDynamicApiAndExamData does before asking
        vm.getQuestions(ExamFragment.examID)
        val exam = AppTestNet.answer(vm.questions)
        assertTrue(exam is Resource.Success)
        val data = exam.data!!.getAsJsonObject("data")
        assertEquals("Math", data["title"].asString)
        assertEquals("2+2?", data.getAsJsonArray("questions")[0].asJsonObject["title"].asString)
    }
}
