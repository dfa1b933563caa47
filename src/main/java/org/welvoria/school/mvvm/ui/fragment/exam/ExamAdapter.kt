/*
 * Shows a list of exam questions in a RecyclerView and writes the user's responses back into each
 * Question's answer string. The AsyncListDiffer holds the list. getItemViewType maps question_type
 * to one of three row layouts, and onBindViewHolder rebuilds every option view from scratch on
 * each bind, using singleViewHolder, multiViewHolder or an inline text editor. Each row's state is
 * restored from answer through checkTrueSelectIsExist, negated to mean "already chosen", before
 * any listener is attached, so restoring never writes back. Single-selection behaviour depends on
 * AppSchema.instance.examType: exam mode keeps one id, while practice mode appends timestamped
 * picks, shows feedback and reports a correct pick through onRadioChecked.
 */
package org.welvoria.school.mvvm.ui.fragment.exam

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.setMargins
import org.welvoria.school.controller.extention.showSnackMessage
import org.welvoria.school.model.enums.ExamType
import org.welvoria.school.model.enums.MessageType
import org.welvoria.school.model.enums.QuestionType
import org.welvoria.school.model.exam.Options
import org.welvoria.school.model.exam.Question
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.fragment.dialogs.ZoomImageDialog
import org.welvoria.school.mvvm.util.Utils
import org.welvoria.school.mvvm.util.viewUtils.MCheckBox
import org.welvoria.school.mvvm.util.viewUtils.MEditText
import org.welvoria.school.mvvm.util.viewUtils.MRadio
import org.welvoria.school.view.fragment.content.ExamFragment
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.textColor
import org.joda.time.DateTime

/**
 * onRadioChecked receives this adapter and the row position only when a practice single-selection
 * question gets its true option picked for the first time. The default is a no-op lambda, and
 * passing null skips the call.
 */
class ExamAdapter(private var onRadioChecked: ((ExamAdapter, Int) -> Unit)? = { _, _ -> }) : RecyclerView.Adapter<ExamAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    // One list per question (by its id), kept in click order. A multi-selection answer is rebuilt
    // from its question's list on every check change.
    private var selectedAnswersIds = HashMap<Int, ArrayList<Int>>()

    // Items count as the same only when the two Question objects are equal; their contents are
    // then treated as unchanged when the ids match.
    private val differCallBack = object : DiffUtil.ItemCallback<Question>() {
        override fun areItemsTheSame(oldItem: Question, newItem: Question): Boolean {
            return newItem == oldItem
        }

        override fun areContentsTheSame(oldItem: Question, newItem: Question): Boolean {
            return newItem.id == oldItem.id
        }
    }

    // The public differ owns the list: item count, view type and binding all read
    // differ.currentList, so rows change only through the differ.
    val differ = AsyncListDiffer(this, differCallBack)

    // Each of the three known types inflates its own row layout. For a viewType matching none of
    // them, view is still null at the last line, and view!! throws NullPointerException.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var view: View? = null
        if (viewType == QuestionType.SINGLE_SELECTION.value) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.row_question_single, parent, false)
            return ViewHolder(view)
        } else if (viewType == QuestionType.MULTI_SELECTION.value) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.row_question_multi, parent, false)
            return ViewHolder(view)
        } else if (viewType == QuestionType.TEXT_INPUT.value) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.row_question_text, parent, false)
        }


        return ViewHolder(view!!)
    }

    // Returns question_type itself when it is a single, multi or text-input value, and 0 for
    // anything else. The view type therefore equals the question type for every supported row.
    override fun getItemViewType(position: Int): Int {
        val data = differ.currentList[position]
        val viewType =
                if (data.question_type == QuestionType.SINGLE_SELECTION.value) QuestionType.SINGLE_SELECTION.value else {
                    if (data.question_type == QuestionType.MULTI_SELECTION.value) QuestionType.MULTI_SELECTION.value else {
                        if (data.question_type == QuestionType.TEXT_INPUT.value) QuestionType.TEXT_INPUT.value else 0
                    }
                }
        return viewType
    }

    // Selection rows are delegated to helper methods. Text-input rows are built here, and a
    // question of any other type binds nothing.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = differ.currentList[position]
        val view = holder.itemView

        if (data.question_type == QuestionType.SINGLE_SELECTION.value) singleViewHolder(data, holder) else {
            if (data.question_type == QuestionType.MULTI_SELECTION.value) multiViewHolder(data, holder) else {
                if (data.question_type == QuestionType.TEXT_INPUT.value) {

                    // Holders are recycled, so the editor left by the previous question bound to
                    // this row must be removed before a new one is added.
                    view.findViewById<FrameLayout>(R.id.fl_question_container).removeAllViews()
                    view.findViewById<AppCompatTextView>(R.id.tv_question_title).text = data.question

                    var answerLayout = MEditText(view.context)
                    val params = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The height is fixed at 100dp converted to pixels, which replaces the
                    // WRAP_CONTENT given above and gives the field a constant text-area size.
                    params.height = view.context.dip2px(100f).toInt()
                    answerLayout.layoutParams = params
                    answerLayout.setMargins(0, 16, 0, 0)
                    answerLayout.backgroundDrawable = ContextCompat.getDrawable(view.context, R.drawable.rounded_rectangle_text_area)
                    answerLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    answerLayout.hint = view.context.resources.getString(R.string.answer_hint_txt)
                    answerLayout.gravity = Gravity.RIGHT or Gravity.TOP
                    answerLayout.setPadding(0, view.context.dip2px(8f).toInt(), view.context.dip2px(16f).toInt(), 0)
                    // The saved answer is set before the watcher is attached, so restoring the
                    // text does not fire onTextChanged or rewrite data.answer.
                    answerLayout.setText(data.answer)

                    answerLayout.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(editable: Editable?) {
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        // Every edit copies the whole current text into data.answer, so the model
                        // always holds the latest text and no separate save step is needed.
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            data.answer = s.toString()
                        }
                    })
                    view.findViewById<FrameLayout>(R.id.fl_question_container).addView(answerLayout)

                }

            }
        }

    }


//      <------------------------------ Multi List Holder -------------------------->

    private fun multiViewHolder(data: Question, holder: ViewHolder) {
        // The container is filled with a checkbox row and then an image row for each option, so an
        // option's image appears below its text.
        val view = holder.itemView

        // Both containers are cleared because a recycled holder still holds the checkboxes and
        // image from the question it showed before.
        view.findViewById<LinearLayout>(R.id.ll_check_list_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.fl_multi_question_img_con).removeAllViews()

        val lpForList = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        // A single LayoutParams instance with a 15dp bottom margin is shared by every checkbox of
        // this question, and likewise for lpForLL and lpForImg below.
        lpForList.setMargins(0, 0, 0, Utils().dipToPixels(MApp.applicationContext(), 15f))

        val lpForLL = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

        val lpForImg = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

        view.findViewById<AppCompatTextView>(R.id.tv_question_title_multi).text = data.question
        // The question's list is refilled from the answer its options are restored from, so
        // unticking a restored option finds its id.
        selectedAnswersIds[data.id] = data.answer.orEmpty().split(",").mapNotNull { it.toIntOrNull() }.toCollection(ArrayList())

        //---------------------------------------------------------QUESTION-IMAGE---------------------------------------------------------//
        if (!data.questionImg.isNullOrEmpty()) {
            val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
            val image = ImageView(view.context)
            image.layoutParams = lp
            image.scaleType = ImageView.ScaleType.CENTER_INSIDE
            view.findViewById<FrameLayout>(R.id.fl_multi_question_img_con).addView(image)
            // The question image is added to its container before loading starts, so it takes its
            // place above the options.
            image.loadImage(view.context, data.questionImg, null, imageView = image)
        }
        //---------------------------------------------------------QUESTION-IMAGE---------------------------------------------------------//


        data.option?.let { optionsArrayList ->
            for (opt: Options in optionsArrayList) {

                // A vertical holder for the option's image, added even when the option has no
                // image, in which case it stays empty.
                val linearLayout = LinearLayout(MApp.applicationContext()).apply {
                    layoutParams = lpForLL
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.RIGHT
                }

                //------------------------------------------option-image------------------------------------------//
                val imageView = ImageView(MApp.applicationContext())
                //------------------------------------------option-image------------------------------------------//

                //------------------------------------------option-text------------------------------------------//
                val checkbox = MCheckBox(MApp.applicationContext()).apply {


                    layoutParams = lpForList
                    text = opt.title
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    textColor = ContextCompat.getColor(MApp.applicationContext(), R.color.Grey_700)
                    buttonDrawable = null

                    // Reads the theme's multiple-choice indicator drawable so it can be tinted and
                    // shown on the right as a compound drawable, since buttonDrawable = null
                    // removes the default button.
                    val attrs = intArrayOf(android.R.attr.listChoiceIndicatorMultiple)
                    val a = MApp.applicationContext().theme.obtainStyledAttributes(R.style.AppTheme, attrs)
                    val indicator = a.getResourceId(0, 0)
                    val drawable = ContextCompat.getDrawable(MApp.applicationContext(), indicator)
                    drawable?.let { _drawable ->
                        DrawableCompat.setTint(_drawable, ContextCompat.getColor(MApp.applicationContext(), R.color.default_action_color))
                    }

                    // Only the right-hand slot gets the indicator, which matches the right gravity
                    // used for the text.
                    setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                    background = ContextCompat.getDrawable(MApp.applicationContext(), R.drawable.trans)
                    gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

                    // isChecked is true exactly when opt.option_id is already in data.answer. It
                    // is set before setOnCheckedChangeListener below, so restoring the state does
                    // not run the listener.
                    isEnabled = true; isClickable = true; isChecked = !checkTrueSelectIsExist(data.answer, opt.option_id)


                    // The list is edited and then joined with a trailing comma. For example,
                    // ticking 3 and then 7 stores "3,7,", and unticking 3 afterwards stores "7,".
                    setOnCheckedChangeListener { cb, isChecked ->
                        val selectedAnswersIds = this@ExamAdapter.selectedAnswersIds.getOrPut(data.id) { ArrayList() }
                        if (isChecked == false) {
                            val i = selectedAnswersIds.indexOfFirst {
                                it == opt.option_id
                            }
                            // indexOfFirst returns -1 when the id is missing, and removeAt(-1)
                            // throws; the list is refilled from answer on each bind so that a
                            // restored tick can be found here.
                            selectedAnswersIds.removeAt(i)
                        } else {
                            selectedAnswersIds.add(opt.option_id)
                        }

                        // The whole answer is rebuilt from the list on every change instead of
                        // being patched, so answer always mirrors the list's click order.
                        var result = ""
                        for (i in selectedAnswersIds) {
                            result += "$i,"
                        }
                        data.answer = result
                    }
                }
                //------------------------------------------option-text------------------------------------------//


                //------------------------------------------image-to-layout------------------------------------------//
                opt.optionImg?.let {
                    // An image view is added only for a non-null, non-empty optionImg; otherwise
                    // linearLayout stays empty.
                    if (it.isNotEmpty()) {
                        imageView.apply {
                            layoutParams = lpForImg
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            imageView.loadImage(view.context, opt.optionImg, null, imageView = imageView)
                        }
                        linearLayout.addView(imageView)
                    }
                }
                //------------------------------------------image-to-layout------------------------------------------//


                view.findViewById<LinearLayout>(R.id.ll_check_list_container).addView(checkbox)
                // The checkbox goes in before its image holder, so each option reads as text
                // followed by its picture.
                view.findViewById<LinearLayout>(R.id.ll_check_list_container).addView(linearLayout)

            }
        }
    }



    // Builds a RadioGroup holding, for each option, an image row and then a radio button. It then
    // restores the checked radios from data.answer, with the rules for that depending on exam or
    // practice mode.
    private fun singleViewHolder(data: Question, holder: ViewHolder) {

        val view = holder.itemView
        // Both containers are cleared before rebuilding, because this holder may still show
        // another question's options and image.
        view.findViewById<LinearLayout>(R.id.ll_option_list_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.fl_single_question_img_con).removeAllViews()

        val lpForList = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lpForList.setMargins(0, 0, 0, Utils().dipToPixels(MApp.applicationContext(), 15f))

        val lpForLL = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val lpForImg = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val questionTextView = view.findViewById<AppCompatTextView>(R.id.tv_question_title_single)
        questionTextView.text = data.question


        val blur: ImageView? = view.findViewById(R.id.imv_blur_effect)

        val blurHeight = blur?.layoutParams

        val heightQuestionContainer = view.findViewById<CardView>(R.id.cv_single_question_container)?.width
        val widthQuestionContainer = view.findViewById<CardView>(R.id.cv_single_question_container)?.height

        // The blur overlay is always hidden on the first row. On the other rows it is shown only
        // when data.shouldBlurred is true.
        view.findViewById<ImageView>(R.id.imv_blur_effect).visibility =
            if (holder.position == 0) View.GONE else {
                if (!data.shouldBlurred) View.GONE else View.VISIBLE
            }


        //---------------------------------------------------------QUESTION-IMAGE---------------------------------------------------------//

        if (!data.questionImg.isNullOrEmpty()) {

            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            val image = ImageView(view.context)
            image.layoutParams = lp
            image.scaleType = ImageView.ScaleType.CENTER_INSIDE
            view.findViewById<FrameLayout>(R.id.fl_single_question_img_con).addView(image)

            image.loadImage(view.context, data.questionImg, null, imageView = image)

            // Tapping the question image opens ZoomImageDialog with the image address under
            // "ImageAddress". view.context must be a MainActivity or the cast throws, and the
            // dialog opens only while ExamFragment is the current fragment.
            image.setOnClickListener {
                val activity = view.context as MainActivity
                val curFrag = activity.mainViewModel.fragNavController?.currentFrag
                if (curFrag != null && curFrag is ExamFragment) run {
                    val bundle = Bundle()
                    bundle.putString("ImageAddress", data.questionImg)

                    val zoomDialog = ZoomImageDialog()
                    zoomDialog.apply {
                        // Showing it through the fragment's childFragmentManager ties the dialog
                        // to ExamFragment.
                        arguments = bundle
                    }.show(curFrag.childFragmentManager, "ZoomDialog")
                }
            }
        }
        //---------------------------------------------------------QUESTION-IMAGE---------------------------------------------------------//





        data.option?.let { optionsArrayList ->
            val radioGroup = RadioGroup(MApp.applicationContext())
            // Radios are collected in option order, so index i later lines up with data.option[i]
            // when the checked state is restored.
            val radioButtonArrayList = arrayListOf<RadioButton>()
            for (opt: Options in optionsArrayList) {

                val linearLayout = LinearLayout(MApp.applicationContext()).apply {
                    layoutParams = lpForLL
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.RIGHT
                }

                //------------------------------------------option-image------------------------------------------//
                val imageView = ImageView(MApp.applicationContext())
                //------------------------------------------option-image------------------------------------------//

                //------------------------------------------option-text------------------------------------------//
                val radio = MRadio(MApp.applicationContext()).apply {

                    layoutParams = lpForList
                    text = opt.title
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    textColor = ContextCompat.getColor(MApp.applicationContext(), R.color.Grey_700)
                    buttonDrawable = null

                    // Same indicator lookup as the multi-selection rows but with the single-choice
                    // drawable. Here a missing drawable fails at drawable!! instead of being
                    // skipped.
                    val attrs = intArrayOf(android.R.attr.listChoiceIndicatorSingle)
                    val a = MApp.applicationContext().theme.obtainStyledAttributes(R.style.AppTheme, attrs)
                    val indicator = a.getResourceId(0, 0)
                    var drawable = ContextCompat.getDrawable(MApp.applicationContext(), indicator)
                    DrawableCompat.setTint(drawable!!, ContextCompat.getColor(MApp.applicationContext(), R.color.default_action_color))


                    setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                    background = ContextCompat.getDrawable(MApp.applicationContext(), R.drawable.trans)
                    gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

                    // In practice mode, once a question is answered its radios are neither
                    // clickable nor enabled. In exam mode these flags keep their defaults.
                    if (AppSchema.instance.examType == ExamType.PRACTICE.value) {
                        this.isClickable = !data.isAnswered
                        this.isEnabled = !data.isAnswered
                    }

                        // A click listener is used rather than a check-change listener, so the
                        // isChecked values set during restore below never trigger it.
                        this.setOnClickListener {
                            // correctAnswer is true when this option's id is not yet in
                            // data.answer, that is, when the option has not been picked before.
                            val correctAnswer = checkTrueSelectIsExist(data.answer, opt.option_id)

                            // Practice mode appends each new pick once with a time of day. For
                            // example, picking 3 at 10:07:31 and then 5 turns "" into
                            // ",3|10:07:31,5|10:08:02". Exam mode replaces the answer with the id
                            // alone, such as "3".
                            if (AppSchema.instance.examType == ExamType.PRACTICE.value && correctAnswer) {
                                var currentTime = DateTime.now().toLocalTime().toString().subSequence(0, 8)
                                data.answer += ",${opt.option_id}|${currentTime}"
                            } else if (AppSchema.instance.examType == ExamType.EXAM.value) {
                                data.answer = "${opt.option_id}"
                            }

                            // Practice feedback is shown on every click, even on options picked
                            // before. It uses the option's description, or a default right or
                            // wrong message, together with a fixed action label.
                            if (AppSchema.instance.examType == ExamType.PRACTICE.value) {
                                val type = if (opt.isTrue) MessageType.SUCCESS else MessageType.DANGER
                                var desc = opt.description
                                if (desc.isNullOrEmpty()) desc = if (opt.isTrue) view.context.getString(R.string.practice_true_message) else view.context.getString(R.string.practice_wrong_message)
                                view.context.showSnackMessage(desc!!, "باشه", null, type)
                            }

                            // Only the first click on a true option, in practice mode, locks the
                            // question: isAnswered makes later binds disable the radios, all
                            // current radios stop taking clicks, and the callback gets this row's
                            // position.
                            if (opt.isTrue && correctAnswer && AppSchema.instance.examType == ExamType.PRACTICE.value) {
                                data.isAnswered = true
                                for (b in radioButtonArrayList) {
                                    b.isClickable = false
                                }
                                onRadioChecked?.invoke(this@ExamAdapter, holder.position)
                            }
                        }
                }
                //------------------------------------------option-text------------------------------------------//


                //------------------------------------------image-to-layout------------------------------------------//
                opt.optionImg?.let {
                    if (it.isNotEmpty()) {
                        imageView.apply {
                            layoutParams = lpForImg
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            imageView.loadImage(view.context, opt.optionImg, null, imageView = imageView)
                        }
                        linearLayout.addView(imageView)
                    }
                }
                //------------------------------------------image-to-layout------------------------------------------//





                radioGroup.addView(linearLayout)
                // The image row is added before the radio, so here a picture sits above its option
                // text, the opposite of the multi-selection order.
                radioGroup.addView(radio)
                radioButtonArrayList.add(radio)

                // Sets right gravity on the option container; nothing is added to it until the
                // group is complete.
                view.findViewById<LinearLayout>(R.id.ll_option_list_container)
                    .apply {
                        gravity = Gravity.RIGHT
                    }


            }

            // State is restored only after every radio is in the group. In practice mode a radio
            // is checked only if it was picked and is true. For example, with
            // ",2|10:00:00,4|10:00:05" and only option 4 true, radio 4 alone is checked. In exam
            // mode any picked id is checked.
            for ((i, b) in radioButtonArrayList.withIndex()) {
                val checkedOption = data.option!![i]

                if (AppSchema.instance.examType == ExamType.PRACTICE.value) {
                    b.isChecked = !checkTrueSelectIsExist(data.answer, checkedOption.option_id) && checkedOption.isTrue
                } else {
                    b.isChecked = !checkTrueSelectIsExist(data.answer, checkedOption.option_id)
                }
            }

            view.findViewById<LinearLayout>(R.id.ll_option_list_container).addView(radioGroup)
        }
    }


    // Returns true when targetOption is not one of answer's ids ("id" or "id|time" entries), and
    // false for a null answer. For example, answer ",3|10:07:31" gives false for 3 and true for 7
    // or 31. Callers negate it to mean "already chosen".
    fun checkTrueSelectIsExist(answer: String? = "", targetOption: Int): Boolean {
        if (answer == null) return false
        // Multi-selection answers end with a comma, so "3,7," splits into "3", "7" and an empty
        // entry, and the empty entry matches no id.
        return answer.split(",").none { it.substringBefore("|") == targetOption.toString() }
    }


    // The count comes from the differ's current list, the same list that binding and view-type
    // lookup index into.
    override fun getItemCount(): Int {
        return differ.currentList.size
    }


}
