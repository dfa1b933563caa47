/*
 * Shows an exam or practice as a scrolling list of questions and reveals them one at a time, then
 * collects the answers and posts them to the server. The exam settings live in companion fields
 * that newInstance writes and onCreate restores from saved state. onViewCreated derives the exam
 * id and an optional extra endpoint from those settings, then requests the questions through the
 * view model and observes the result. The exam adapter's callback unblurs each next question and
 * shows the send button after the last one. Sending goes through a confirmation dialog and the
 * default answers endpoint, and then through the extra endpoint only when an API address is set.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.welvoria.school.view.fragment.content

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getParamsMapFromQueryString
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.model.enums.ExamType
import org.welvoria.school.model.enums.QuestionType
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.exam.Answers
import org.welvoria.school.model.exam.Question
import org.welvoria.school.mvvm.data.models.constants.ON_BACK_PRESS
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.exam.ExamAdapter
import org.welvoria.school.mvvm.ui.fragment.exam.ExamRepository
import org.welvoria.school.mvvm.ui.fragment.exam.ExamViewModel
import org.welvoria.school.mvvm.util.Utils
import org.welvoria.school.mvvm.util.viewUtils.MButton
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Most exam settings are read from the companion object rather than from fragment arguments, so
 * every instance shares them.
 */
class ExamFragment : BaseFragment() {
    /**
     * Assigned in onCreateView, which runs before onViewCreated, the first place that uses it.
     */
    lateinit var viewModel: ExamViewModel
    /**
     * Stays null until the observer receives a non-empty question list, so the `!!` reads in
     * initExam and in the adapter callback only run after questions have loaded.
     */
    private var questionList: List<Question>? = null
    /**
     * This class only reads this value, copying it into AppSchema in onViewCreated.
     */
    var currentPosition = 0
    /**
     * Index of the last question shown unblurred. checkQuestions shows every index up to this
     * value and blurs the ones after it, and the next-row click increments it.
     */
    var currentQuestion = 0
    /**
     * Rebuilt from each non-empty result and keyed by question id as a string. If two questions
     * share an id, the later one wins in associateBy.
     */
    private var questionMap: MutableMap<String, Question> = mutableMapOf()
    /**
     * sendAnswers clears this list first, so sending again does not duplicate entries from an
     * earlier attempt.
     */
    private var answersList: ArrayList<Answers> = ArrayList()
    /**
     * Set in sendAnswers before sendDefaultApi is called, which is what makes the `!!` in that
     * call's success branch hold.
     */
    private var dynamicApiQueryParams: RequestBody? = null
    private val adapter = MoreAdapter()
    /**
     * Called with the adapter and the position of the question that was just finished. With 5
     * questions and position 1, item 2 is unblurred, the counter reads "3/5" and the list scrolls
     * to 2. With position 4 there is no next item, so the counter reads "5/5" and the send button
     * replaces the disabled one.
     */
    private val examAdapter =
        ExamAdapter { answerAdapter: ExamAdapter, position: Int ->
            val currentList = answerAdapter.differ.currentList.toMutableList()
            if (position + 1 < currentList.size) {
                currentList[position + 1].shouldBlurred = false
                answerAdapter.differ.submitList(currentList)
                answerAdapter.notifyItemChanged(position + 1)
                requireView().findViewById<AppCompatTextView>(R.id.tv_question_count).text =
                    "${position + 2}/${questionList!!.size}"
                requireView().findViewById<RecyclerView>(R.id.rc_exam_list).smoothScrollToPosition(position + 1)

            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_question_count).text =
                    "${questionList!!.size}/${questionList!!.size}"
                requireView().findViewById<AppCompatButton>(R.id.btn_send_exam).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btn_send_exam_disabled).visibility =
                    View.GONE

            }
        }

    /**
     * The view model is built by calling the factory directly, with a repository over the app
     * database, rather than through a ViewModelProvider.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // init view model
        val repository = ExamRepository(MApp.database!!)
        val viewModelProviderClassFactory = BaseViewModelFactory(
            MApp.applicationContext() as Application, repository
        )
        this.viewModel = viewModelProviderClassFactory.create(ExamViewModel::class.java)
        return inflater.inflate(R.layout.fragment_exam, container, false)

    }

    /**
     * The companion fields are static, so they can be empty after the system recreates the
     * fragment. This restores them from the bundle written in onSaveInstanceState. A missing
     * examType leaves the field as it was, and jsonData is stored as JSON text and parsed again
     * here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { state ->
            (state.getSerializable("examType") as? ExamType)?.let { examType = it }
            examData = state.getString("examData") ?: ""
            jsonData = state.getString("jsonData")?.let { Gson().fromJson(it, JsonObject::class.java) }
            bgCoverUrl = state.getString("bgCoverUrl")
            appUserExamId = state.getInt("appUserExamId")
        }
    }

    /**
     * Reading examType here requires that newInstance or a restore has already set it, because
     * reading an unset lateinit throws.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("examType", examType)
        outState.putString("examData", examData)
        outState.putString("jsonData", jsonData?.toString())
        outState.putString("bgCoverUrl", bgCoverUrl)
        outState.putInt("appUserExamId", appUserExamId)
    }

    /**
     * createDynamicApiAndExamData must run before getQuestionRequest, because getQuestions sends
     * the examID that it computes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        createDynamicApiAndExamData()

        // Copied to a local value so the null check smart-casts; a mutable companion property
        // cannot be smart-cast.
        val imageUrl = bgCoverUrl

        if (imageUrl != null) {
            requireView().findViewById<ImageView>(R.id.iv_exam_background).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_exam_background)
                .loadImage(requireContext(), imageUrl, null, true)
        }
        // Loads the bar color on the IO dispatcher into a holder object and applies it on the main
        // thread. A null result leaves the button's color unchanged, and Color.parseColor throws
        // for a string it cannot parse.
        GlobalScope.launch(Dispatchers.Main) {
            var buttonColor: String? = null
            withContext(Dispatchers.IO) {
                buttonColor = kotlin.jvm.internal.Ref.ObjectRef<String?>().also { org.welvoria.school.v2.ui.feedback.loadBarColor(it) }.element
            }
            buttonColor?.let {
                requireView().findViewById<AppCompatButton>(R.id.btn_send_exam)
                    .setBackgroundColor(Color.parseColor(it))
            }
        }
        // Publishes the exam type value and the current position to the shared AppSchema instance.
        AppSchema.instance.examType = examType.value
        AppSchema.instance.currentExamPosition = currentPosition
        getQuestionRequest()
        // The observer is a LiveData observer and receives the latest value when it becomes
        // active, so a result that arrives before this call is not lost.
        observeQuestions()

        // Both retry buttons run the whole request again, including the network check.
        requireView().findViewById<ImageView>(R.id.btn_retry).setOnClickListener {
            getQuestionRequest()
        }
        requireView().findViewById<ImageView>(R.id.btn_retry_server).setOnClickListener {
            getQuestionRequest()
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_send_exam).setOnClickListener {
            confirmDialog()
        }


        // Opens the system data roaming or Wi-Fi settings screen from the network error view.
        requireView().findViewById<MButton>(R.id.btn_exam_mobile_setting).setOnClickListener {
            it.context.startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
        }
        requireView().findViewById<MButton>(R.id.btn_exam_wifi_setting).setOnClickListener {
            it.context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }

    /**
     * examID defaults to the raw examData. When examData parses as a JSON object, examId, api and
     * queryParams are read from it, and a missing key gives "". jsonData then replaces the api and
     * query values but never examID. For example, jsonData {"api":"x/y"} gives "\"x/y\"" through
     * toString, and the final replace strips the quotes to x/y. A queryParams value that is an
     * object is kept as its JSON text.
     */
    private fun createDynamicApiAndExamData() {
        examID = examData
        val validJson = viewModel.validateJson(examData, JsonObject::class.java)
        // exam data given as a json object
        if (validJson != null) {
            examID = if (validJson.has("examId")) validJson["examId"].asString else ""
            apiAddress = if (validJson.has("api")) validJson["api"].asString else ""
            queryString = if (validJson.has("queryParams")) validJson["queryParams"].asString else ""
            queryString = createTemplateApi(queryString, 0, "")
            queryParams = getParamsMapFromQueryString(queryString)
        }
        // json content overrides api address and query params
        if (jsonData != null) {
            apiAddress=if (jsonData!!.has("api")) jsonData!!["api"].toString() else ""
            queryString=  if (jsonData!!.has("queryParams")) jsonData!!["queryParams"].let { if (it.isJsonPrimitive) it.asString else it.toString() } else ""
            queryString = createTemplateApi(queryString, 0, "")
            queryParams = getParamsMapFromQueryString(queryString)
        }
        apiAddress = apiAddress.replace("\"", "")
    }

    /**
     * Without a network connection, nothing is requested. The network error view is shown, and the
     * send button and loading view are hidden.
     */
    private fun getQuestionRequest() {
        if (MApp.applicationContext().isNetworkAvailable()){
            getQuestions()
        }else{
            requireView().findViewById<RelativeLayout>(R.id.view_network_error_container).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.btn_send_exam).visibility = View.GONE
            requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE
        }
    }

    /**
     * Shows a practice or exam message depending on examType. Its confirming button's callback
     * leaves the screen through onBackPressed.
     */
    private fun examNotExist() {
        Utils().confirmDialog(MApp.applicationContext(), getString(
            if (examType == ExamType.PRACTICE) R.string.practice_not_execute
            else R.string.exam_not_execute), getString(R.string.yes), "") {
            activity?.onBackPressed()
        }
    }

    /**
     * Hides both error views before asking again. Exceptions thrown synchronously by the view
     * model call are caught here, and the result only arrives through the questions observer.
     */
    private fun getQuestions() {
        requireView().findViewById<RelativeLayout>(R.id.view_network_error_container).visibility =
            View.GONE
        requireView().findViewById<RelativeLayout>(R.id.view_server_error_container).visibility =
            View.GONE
        try {
            viewModel.getQuestions(examID)
        } catch (_: Exception) {
        }
    }

    /**
     * Loading states are ignored. Any other resource whose data has no data.questions array, or
     * has an empty one, ends in examNotExist, and this includes resources with null data. The
     * loading view is hidden in both outcomes.
     */
    private fun observeQuestions() {
        viewModel.questions.observe(viewLifecycleOwner, Observer { resource ->
            // The server's exam (the envelope's data) carries the question list under "questions".
            if (resource is org.welvoria.school.mvvm.util.Resource.Loading) return@Observer
            val questions = resource.data?.getAsJsonObject("data")?.get("questions")
                ?.let { Gson().fromJson(it, Array<Question>::class.java).toList() }
            requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE
            if (questions.isNullOrEmpty()) {
                examNotExist()
            } else {
                questionList = questions
                questionMap = questions.associateBy { it.id.toString() }.toMutableMap()
                initExam()
            }
        })
    }

    /**
     * Sets the counter to "1/n", attaches the exam adapter and submits the list. For a practice,
     * the send button is swapped for the disabled one until the adapter callback reaches the last
     * question.
     */
    private fun initExam() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_question_count).text =
            "1/${questionList!!.size}"

        val linearLayoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.rc_exam_list).apply {
            layoutManager = linearLayoutManager
            isNestedScrollingEnabled = false
            adapter = examAdapter
        }
        examAdapter.differ.submitList(questionList)

        if (examType == ExamType.PRACTICE) {
            requireView().findViewById<AppCompatButton>(R.id.btn_send_exam).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.btn_send_exam_disabled).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rc_exam_list)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        }
    }

    /**
     * subscribe click listener to questions item click. each question click checked
     */
    private fun subscribeClickListener() {
        // findViewByPosition returns null for positions without an attached view, so only rows
        // currently laid out get the click listener.
        for (i in 0..questionList!!.size) {
            // find view
            val rc = requireView().findViewById<RecyclerView>(R.id.rc_exam_list)
            val viewHolder = rc.layoutManager!!.findViewByPosition(i)
            // get views
            val nextRow = viewHolder?.findViewById<ImageView>(R.id.nextItemClick)
            nextRow?.setOnClickListener {
                // Each click moves to the next question and unblurs that index.
                currentQuestion++
                showQuestion(currentQuestion)
            }
        }
    }

    /**
     * questions up to the current question are shown clear and crisp,
     * the following questions are blurred so the user can't see them
     */
    private fun checkQuestions() {
        // For example, with currentQuestion 2, indices 0 to 2 are unblurred and every later index
        // is blurred.
        for (i in 0..questionList!!.size) {
            if (i <= currentQuestion) {
                showQuestion(i)
            } else if (i > currentQuestion) {
                hideQuestion(i)
            }
        }
    }

    /**
     * each question has two container
     * 1- question container
     * 2- blur container (parent of question container)
     * blur container can change to crisp and visible
     *
     * @param index question index in list that must change from blur mode to crisp mode
     */
    private fun showQuestion(index: Int) {
        // Every lookup is null-safe, so a position with no attached row changes nothing. For an
        // attached row, the background becomes white, the content is shown and the blur overlay is
        // hidden.
        try {
            val rc = requireView().findViewById<RecyclerView>(R.id.rc_exam_list)
            val viewHolder = rc.layoutManager?.findViewByPosition(index)

            // require views
            val container =
                viewHolder?.findViewById<RelativeLayout>(R.id.rl_single_question_container)
            val questionContainer = viewHolder?.findViewById<LinearLayout>(R.id.ll_single_question_container)
            val blurContainer = viewHolder?.findViewById<ImageView>(ir.adminclasplus.dnaco.R.id.imv_blur_effect)

            // change views state
            container?.setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.white)
            )
            questionContainer?.visibility = View.VISIBLE
            blurContainer?.visibility = View.GONE

        } catch (e: Exception) {
            // A failure only logs the index and the exception, and the row stays as it was.
            Log.d("blur failed at :", index.toString()+e)
        }
    }

    /**
     * each question has two container
     * 1- question container
     * 2- blur container (parent of question container)
     * blur container can change to blur visible
     *
     * @param index question index in list that must change from crisp mode to blur mode
     */
    private fun hideQuestion(index: Int) {
        // Sizes the blur overlay to the card's current width and height, so it covers the whole
        // question. If the row or card is missing, the `!!` throws and the catch logs it without
        // changing the row. A card that has not been laid out yet reports a size of 0.
        try {
            val rc = requireView().findViewById<RecyclerView>(R.id.rc_exam_list)
            val viewHolder = rc.layoutManager?.findViewByPosition(index)

            // require views
            val container = viewHolder?.findViewById<CardView>(ir.adminclasplus.dnaco.R.id.cv_single_question_container)
            val questionContainer = viewHolder?.findViewById<LinearLayout>(R.id.ll_single_question_container)
            val blurContainer = viewHolder?.findViewById<ImageView>(ir.adminclasplus.dnaco.R.id.imv_blur_effect)
            // set blur width and height
            val layoutParams = blurContainer?.layoutParams
            val width = container?.width
            val height = container?.height
            layoutParams?.width = width!!
            layoutParams?.height = height!!

            // change views state
            blurContainer?.visibility = View.VISIBLE
            // INVISIBLE keeps the content's layout space, unlike GONE, so the card keeps its size
            // under the overlay.
            questionContainer?.visibility = View.INVISIBLE

        } catch (e: Exception) {
            Log.d("blur failed at :", index.toString()+e)
        }
    }

    /**
     * creates the answers model of a text question and adds it to answersList
     * @param question text input question
     */
    private fun parseTextAnswer(question: Question) {
        // Null or empty answers add nothing. A text answer carries its text with optionId set to
        // 0.
        if (question.answer != null && question.answer != "") {
            val answers = Answers()
            answers.text = question.answer!!
            answers.optionId = 0
            answers.questionId = question.id
            answersList.add(answers)
        }
    }

    /**
     * creates the answers models of a single selection question and adds them to answersList
     * @param question single selection question
     */
    private fun parseSingleAnswer(question: Question) {
        if (question.answer != null && question.answer != "") {
            // An exam answer is a single option id. toInt throws if the text is not numeric.
            if (examType==ExamType.EXAM){
                val answers = Answers()
                answers.text = ""
                answers.optionId = question.answer!!.toInt()
                answers.questionId = question.id
                answersList.add(answers)
            }else{
                // practice answers are "optionId|time" items separated by commas
                val answerList=question.answer!!.split(",")
                for (i in answerList){
                    if (i.isNotEmpty()){
                        val singleAnswer=i.split("|")
                        val answers = Answers()
                        answers.text = ""
                        answers.optionId = singleAnswer[0].toInt()
                        answers.questionId = question.id
                        answers.queTime = singleAnswer[1]
                        answersList.add(answers)
                    }
                }
            }


        }
    }

    /**
     * creates the answers models of a multi selection question and adds them to answersList
     * @param question multi selection question
     */
    private fun parseMultiAnswer(question: Question) {
        if (question.answer != null && question.answer != "") {
            // For example, "3,7,,9" adds options 3, 7 and 9, and the empty piece is skipped.
            for (i in question.answer!!.split(",")) {
                val answers = Answers()
                if (i.isNotEmpty() && i != "") {
                    answers.text = ""
                    answers.optionId = i.toInt()
                    answers.questionId = question.id
                    answersList.add(answers)
                }
            }
        }
    }

    /**
     * Collects the answers of all questions and sends them to the server
     */
    private fun sendAnswers() {
        // Questions are walked in list order, and each question type is sent to its parser inside
        // consume. Types other than these three add no answers.
        answersList.clear()
        questionList?.forEach { question ->
            when (question.question_type) {
                QuestionType.TEXT_INPUT.value -> {
                    consume { parseTextAnswer(question) }
                }
                QuestionType.SINGLE_SELECTION.value -> {
                    consume { parseSingleAnswer(question) }
                }
                QuestionType.MULTI_SELECTION.value -> {
                    consume { parseMultiAnswer(question) }
                }
            }
        }
        // The answers travel as a JSON array in a text/plain part, next to the user exam id as
        // text.
        val answersToStr = Gson().toJson(answersList)
        val answers = RequestBody.create(okhttp3.MediaType.parse("text/plain"), answersToStr)
        val examId = RequestBody.create(
            okhttp3.MediaType.parse("text/plain"),
            appUserExamId.toString()
        )

        // Stored in the field so the dynamic call, which runs only after the default call
        // succeeds, can send the same query string.
        dynamicApiQueryParams = RequestBody.create(
            okhttp3.MediaType.parse("text/plain"),
            queryString
        )
        sendDefaultApi(answers, examId)
    }

    /**
     * Sends the same answers and exam id to the configured URL along with the query parameters. On
     * success it shows a toast, disables sending and goes back directly through onBackPressed.
     */
    private fun sendDynamicApi(
        answers: RequestBody,
        examId: RequestBody,
        url: String,
        data: RequestBody
    ) {
        requireView().findViewById<View>(R.id.loading_exam).visibility = View.VISIBLE
        try {

            val apiInterface = ApiService.apiInterface
            apiInterface.sendAnswersDynamicUrl(
                userToken = Utils.instance.getuserToken(getMobile(requireActivity()), MApp.dataParser.getAppKey()),
                url = url,
                answersToStr = answers,
                appuserExamIdRequestBody = examId,
                queryParams = data,

                ).enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>, response: Response<JsonObject>
                    ) {
                        // The callback can arrive after the fragment is detached or its view
                        // destroyed. requireView or requireActivity would throw then, so the
                        // callback returns early.
                        if (!isAdded || view == null) return
                        if (response.isSuccessful && response.body() != null) {
                            requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE
                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.answer_send_successful),
                                Toast.LENGTH_LONG
                            ).show()
                            requireView().findViewById<AppCompatButton>(R.id.btn_send_exam).isEnabled = false
                            activity?.onBackPressed()
                        } else {
                            requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE
                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.server_error),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        if (!isAdded || view == null) return
                        requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE
                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.server_error),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        } catch (e: Exception) {
            requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * The loading view stays visible through the whole chain. A successful call hands over to
     * sendDynamicApi when an API address is set. Otherwise it finishes here, going back by posting
     * an ON_BACK_PRESS event instead of calling onBackPressed.
     */
    private fun sendDefaultApi(answers: RequestBody, examId: RequestBody) {
        requireView().findViewById<View>(R.id.loading_exam).visibility = View.VISIBLE
        try {
            val apiInterface = ApiService.apiInterface


            apiInterface.sendAnswers(
                userToken = Utils.instance.getuserToken(getMobile(requireActivity()), MApp.dataParser.getAppKey()),
                answersToStr = answers,
                appuserExamIdRequestBody = examId,
            ).enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>, response: Response<JsonObject>
                ) {
                    if (!isAdded || view == null) return

                    // Success needs both a successful HTTP status and a non-null parsed body.
                    // Anything else is shown as a server error.
                    if (response.isSuccessful && response.body() != null) {

                        if (apiAddress.isNotEmpty()){
                            sendDynamicApi(answers,examId,apiAddress,dynamicApiQueryParams!!)
                        }else{
                            requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE
                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.answer_send_successful),
                                Toast.LENGTH_LONG
                            ).show()
                            requireView().findViewById<AppCompatButton>(R.id.btn_send_exam).isEnabled = false
                            // The back navigation is left to whichever subscriber handles the
                            // ON_BACK_PRESS PushEvent on the default EventBus.
                            EventBus.getDefault().post(PushEvent(ON_BACK_PRESS))
                        }

                    } else {
                        requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE
                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.server_error),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    if (!isAdded || view == null) return
                    requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.server_error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
        } catch (e: Exception) {
            // Covers exceptions thrown while building or enqueueing the call. Failures that happen
            // after enqueueing arrive in onFailure instead.
            requireView().findViewById<View>(R.id.loading_exam).visibility = View.GONE

            e.printStackTrace()
        }
    }

    /**
     * asks the user to confirm before the answers are sent
     */
    private fun confirmDialog() {
        // The network is checked when the user confirms, not when the dialog opens. Without a
        // connection, a toast is shown and nothing is sent. No action is given for the "no"
        // button.
        showMessage(
            requireContext(), null, getString(R.string.confirm_dialog),
            getString(R.string.ok),
            getString(R.string.no),
            {
                if (MApp.applicationContext().isNetworkAvailable()) {
                    sendAnswers()
                } else {
                    Toast.makeText(
                        requireActivity(), getString(R.string.network_error), Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * These fields are static and shared by every instance, so each newInstance call overwrites
     * the settings of any earlier fragment.
     */
    companion object {
       /**
        * Set by newInstance or by the restore in onCreate. Reading it before either one runs
        * throws.
        */
       lateinit var examType: ExamType
        var examData: String = ""
        var jsonData: JsonObject?=null
        var bgCoverUrl: String? = null
        var appUserExamId: Int = 0
        /**
         * apiAddress, examID, queryString and queryParams are derived in
         * createDynamicApiAndExamData and are not written by newInstance.
         */
        var apiAddress :String =""
        var examID = ""
        var queryString :String=""
        var queryParams:Map<String, String> = HashMap()
        /**
         * An empty or null jsonContent leaves jsonData null. Otherwise it is parsed with Gson,
         * which throws on malformed JSON.
         */
        fun newInstance(
            examData: String,
            type: ExamType = ExamType.EXAM,
            bgCoverUrl: String?,
            jsonContent: String?=null
        ): ExamFragment {
            this.examData = examData
            examType  = type
            this.bgCoverUrl= bgCoverUrl

            jsonData = if (jsonContent.isNullOrEmpty()) null else{
                Gson().fromJson(jsonContent, JsonObject::class.java)
            }
            // The arguments bundle is empty. All settings travel through the companion fields
            // above.
            return ExamFragment().apply { arguments = Bundle() }
        }
    }

}
