/*
 * Tests exams against the shared SchoolServerFixture. One test calls ExamViewModel.getQuestions
 * directly and reads the Success resource. The others open ExamFragment in MainActivity, answer
 * rows of its RecyclerView by clicking option views found by their text, confirm the send dialog,
 * and inspect what the server recorded in state.answers. The practice test checks that the
 * question counter moves on only after a right answer. The last test checks that a tile's api and
 * queryParams reach both the server and ExamFragment's static fields.
 */
package org.welvoria.school.mvvm.ui.fragment.exam

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.ExamType
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.view.fragment.content.ExamFragment

/** An exam's questions fetched through ExamViewModel; exams and practices answered on ExamFragment. */
@RunWith(RobolectricTestRunner::class)
class ExamViewModelTest {
    /**
     * A getter, because Robolectric creates a fresh application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    private val state = SchoolServerFixture.server.state

    @Test
    fun fetchesTheExamTheFragmentNamed() {
        SchoolServerFixture.server.state.exams["71"] = JsonParser.parseString(
            """{"id":71,"title":"Math","questions":[{"id":1,"question_type":"text","title":"2+2?"}]}"""
        ).asJsonObject
        AppTestNet.online(app, "09121110003")
        // Builds the view model through the app's factory, with a repository over the app
        // database.
        val vm = BaseViewModelFactory(app, ExamRepository(MApp.database!!)).create(ExamViewModel::class.java)

        ExamFragment.examID = "71" // as ExamFragment.createDynamicApiAndExamData does before asking
        vm.getQuestions(ExamFragment.examID)
        val exam = AppTestNet.answer(vm.questions)
        assertTrue(exam is Resource.Success)
        // The resource's inner "data" object holds the exam as the server stored it.
        val data = exam.data!!.getAsJsonObject("data")
        assertEquals("Math", data["title"].asString)
        assertEquals("2+2?", data.getAsJsonArray("questions")[0].asJsonObject["title"].asString)
    }

    /** Row [position] of the exam list once the questions are shown, scrolled into view. */
    private fun row(list: () -> RecyclerView?, position: Int): View =
        AppTestNet.some { list()?.apply { scrollToPosition(position) }?.findViewHolderForAdapterPosition(position)?.itemView }

    /**
     * findViewsWithText matches text that contains the title, ignoring case, and single() throws
     * on zero or several matches. The titles within a row are chosen so that none contains
     * another.
     */
    private fun option(row: View, title: String): View =
        ArrayList<View>().also { row.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }.single()

    @Test
    fun examWithThreeKindsOfQuestionIsAnsweredAndSent() {
        // question_type 1 is shown as radio buttons, 2 as check boxes and 0 as a text box, as the
        // casts below expect. Question 5 comes with the saved answer "51,".
        state.exams["72"] = JsonParser.parseString("""{"id":72,"title":"Science","questions":[
            {"id":1,"question_type":1,"question":"Water boils at","option":[{"option_id":11,"title":"90"},{"option_id":12,"title":"100"}]},
            {"id":2,"question_type":2,"question":"Gases","option":[{"option_id":21,"title":"O2"},{"option_id":22,"title":"Fe"},{"option_id":23,"title":"N2"}]},
            {"id":3,"question_type":0,"question":"A planet"},
            {"id":4,"question_type":2,"question":"Metals","option":[{"option_id":41,"title":"Cu"},{"option_id":42,"title":"He"}]},
            {"id":5,"question_type":2,"question":"Noble gases","answer":"51,","option":[{"option_id":51,"title":"Na"},{"option_id":52,"title":"Ne"}]}]}""").asJsonObject
        val activity = AppTestNet.startMain(app, "09121110022")
        activity.pushFragment(ExamFragment.newInstance("72", ExamType.EXAM, null))
        val list = { activity.findViewById<RecyclerView>(R.id.rc_exam_list) }

        val single = row(list, 0)
        val multi = row(list, 1)
        // No option starts out checked unless the question has a saved answer.
        assertFalse(listOf("90", "100").any { (option(single, it) as RadioButton).isChecked })
        assertFalse(listOf("O2", "Fe", "N2").any { (option(multi, it) as CheckBox).isChecked })
        option(single, "100").performClick()
        listOf("O2", "Fe", "Fe", "N2").forEach { option(multi, it).performClick() } // Fe ticked, then unticked
        (row(list, 2).findViewById<FrameLayout>(R.id.fl_question_container).getChildAt(0) as EditText).setText("Mars")
        option(row(list, 3), "Cu").performClick() // a second multi-choice question holds only its own option
        val saved = row(list, 4) // a question that comes with its saved answer
        assertTrue((option(saved, "Na") as CheckBox).isChecked)
        listOf("Na", "Ne").forEach { option(saved, it).performClick() } // the saved option unticked, the other ticked

        // The count is taken before sending, so the new record can be told apart from earlier
        // ones.
        val before = state.answers.size
        activity.findViewById<View>(R.id.btn_send_exam).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestNet.until { state.answers.size > before }
        val sent = JsonParser.parseString(state.answers.last()["answers"].asString).asJsonArray.map { it.asJsonObject }
        // There is one entry per chosen option: Q1 gives 12 ("100"), and Q2 gives 21 and 23 with
        // Fe dropped after two taps. Q3 is a text answer with optionId 0, Q4 holds only 41, and Q5
        // gives 52 because the saved 51 was unticked.
        assertEquals(listOf(1 to 12, 2 to 21, 2 to 23, 3 to 0, 4 to 41, 5 to 52), sent.map { it["questionId"].asInt to it["optionId"].asInt })
        // The fourth entry is the text answer to question 3.
        assertEquals("Mars", sent[3]["text"].asString)
    }

    @Test
    fun practiceFromAPageKeepsItsContentsAndAdvancesOnTheRightAnswer() {
        state.exams["73"] = JsonParser.parseString("""{"id":73,"title":"Drill","questions":[
            {"id":1,"question_type":1,"question":"3x3","option":[{"option_id":31,"title":"6"},{"option_id":3,"title":"9","isTrue":true}]},
            {"id":2,"question_type":1,"question":"2x5","option":[{"option_id":41,"title":"10","isTrue":true},{"option_id":42,"title":"7"}]}]}""").asJsonObject
        val activity = AppTestNet.startMain(app, "09121110023")
        // a page's "openpractice" link posts the practice with its contents
        EventBus.getDefault().post(Event("Practice", TileAdapterModel("73"), """{"examId":"73","api":"api/Practice/Done","queryParams":""}"""))
        val list = { activity.findViewById<RecyclerView>(R.id.rc_exam_list) }
        val count = { activity.findViewById<TextView>(R.id.tv_question_count).text.toString() }
        option(row(list, 0), "6").performClick()
        // The contents give no cover, so bgCoverUrl stays null, and apiAddress is taken from the
        // contents.
        assertEquals(null, ExamFragment.bgCoverUrl)
        assertEquals("api/Practice/Done", ExamFragment.apiAddress)
        // The wrong option "6" leaves the counter at "1/2". The right option "9" (isTrue) then
        // moves it to "2/2".
        assertEquals("1/2", count())
        option(row(list, 0), "9").performClick() // id 3 is not the tried 31
        assertEquals("2/2", count())
        option(row(list, 1), "10").performClick()
        // After the last question is answered right, the send button becomes visible.
        AppTestNet.until { activity.findViewById<View>(R.id.btn_send_exam).visibility == View.VISIBLE }
    }

    @Test
    fun anExamsContentsSendItsQueryParamsAsWritten() {
        state.exams["75"] = JsonParser.parseString("""{"id":75,"title":"Quiz","questions":[
            {"id":1,"question_type":1,"question":"1+1","option":[{"option_id":51,"title":"2"},{"option_id":52,"title":"3"}]}]}""").asJsonObject
        val activity = AppTestNet.startMain(app, "09121110075")
        // a "Question" tile whose contents name an api to send the answers to as well, with its query
        EventBus.getDefault().post(Event("Question", TileAdapterModel("75"), """{"api":"api/Exam/SendAnswers","queryParams":"grade=7&term=2"}"""))
        option(row({ activity.findViewById(R.id.rc_exam_list) }, 0), "2").performClick()
        val before = state.answers.size
        activity.findViewById<View>(R.id.btn_send_exam).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestNet.until { state.answers.size >= before + 2 } // the answers, then the contents' api
        // The latest record, from the contents' api, carries the query string exactly as written.
        assertEquals("grade=7&term=2", state.answers.last()["queryParams"].asString)
        // ExamFragment also keeps the query split into pairs: "grade=7&term=2" becomes grade→7 and
        // term→2.
        assertEquals(mapOf("grade" to "7", "term" to "2"), ExamFragment.queryParams)
    }
}
