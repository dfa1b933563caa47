/*
 * Builds a single-line text input for a dynamic form from the field data and properties supplied
 * by a FormElementInterface. The init block sets default styling, inflates the text input layout,
 * reads property overrides, and configures the label, tooltip icon, EditText and error view. It
 * then places the layout into the parent view, replacing whatever that view held. A description on
 * the field makes the tooltip icon visible; tapping it shows that text in a balloon. Module mode
 * hides the label row and moves the title into the hint.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec

import org.welvoria.school.R
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.setMargins
import org.welvoria.school.controller.extention.setPaddings
import org.welvoria.school.model.enums.FontFamily
import org.welvoria.school.mvvm.other.enums.FormInputTypes
import org.welvoria.school.mvvm.other.enums.FormProperties
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerViewModel

/**
 * Open so that specialised inputs can override the styling properties, which the init block
 * assigns before the layout is built.
 */
open class BaseTextInputElement(formElementInterface: FormElementInterface) :
    FormElement(formElementInterface) {
    var context: Context
    var inputFilter: MutableList<InputFilter>
    var viewModel: FormMakerViewModel
    var inputType: String
    open var fontFamily: String = ""
    open var fontColor: Int = 0
    open var fontSize: Int = 0
    open var maxLength: Int = 0
    open var maxLines: Int = 0
    open var hintText: String = ""
    open var minNumber: Int? = null
    open var maxNumber: Int? = null
    open var color: String? = null
    open var required = false

    /**
     * All view references below are looked up from formTextInputLay during init, so they are only
     * valid once the layout has been inflated.
     */
    var formTextInputLay: View
    var rootLayout: RelativeLayout
    var labelCnt: LinearLayout
    var label: TextView
    var toolTip: ImageView
    var textInput: EditText
    var errorText: TextView

    override fun validateField(): Boolean {
        return true
    }

    override fun enableField() {

    }

    override fun disableField() {

    }

    init {
        context = formElementInterface.context
        inputFilter = mutableListOf()
        viewModel = formElementInterface.formMakerViewModel
        inputType = formElementInterface.formMakerFieldData.inputtype
        fontFamily = FontFamily.Default.value
        fontColor = ContextCompat.getColor(formElementInterface.context, R.color.grey_600)
        fontSize = 16
        maxLength = 50
        maxLines = 1
        hintText = ""
        minNumber = null
        maxNumber = null

        // The layout is inflated with attachToRoot false and is only added to parentView at the
        // end of init, after everything is configured.
        val inflater = LayoutInflater.from(formElementInterface.context)
        color = viewModel.getBaseBarColor()
        formTextInputLay = inflater.inflate(
            R.layout.form_text_input_layout,
            formElementInterface.parentView as ViewGroup?,
            false
        )
        // Property lookups fall back to the given default, so a missing property keeps the value
        // set just above.
        fontFamily = getProperty(FormProperties.FONT_FAMILY.value, FontFamily.Default.value)
        fontColor = ContextCompat.getColor(formElementInterface.context, R.color.grey_600)
        // The property string is parsed with toInt, so a non-numeric value throws
        // NumberFormatException; with no property the default "50" gives 50.
        maxLength =
            getProperty(FormProperties.MAX_LENGTH.value, maxLength.toString()).toInt()
        hintText = getProperty(FormProperties.PLACE_HOLDER.value, "")
        // Required only when the property equals "7"; a missing property yields the default "8",
        // which compares false.
        required =
            getProperty(FormProperties.REQUIRED.value, "8") == "7"
        // toIntOrNull turns an empty or non-numeric property into null, so both bounds stay unset
        // unless a valid integer is given.
        minNumber = getProperty(FormProperties.MIN_NUMBER.value, "").toIntOrNull()
        maxNumber = getProperty(FormProperties.MAX_NUMBER.value, "").toIntOrNull()
        if (required) {
            formTextInputLay.findViewById<TextView>(R.id.tvStarField).visibility =
                View.VISIBLE
        }

        rootLayout = formTextInputLay.findViewById(R.id.fl_form_field_root)
        labelCnt = formTextInputLay.findViewById(R.id.llLabelCnt)

        label = formTextInputLay.findViewById(R.id.tv_form_label)
        setFont(label, fontFamily)
        label.setTextColor(fontColor)
        label.text = formElementInterface.formMakerFieldData.title

        toolTip = formTextInputLay.findViewById(R.id.iv_tool_tip)
        if (!formElementInterface.formMakerFieldData.describtion.isNullOrEmpty()) toolTip.visibility =
            View.VISIBLE

        textInput = formTextInputLay.findViewById(R.id.et_form_text_input)
        errorText = formTextInputLay.findViewById(R.id.tv_form_text_input_error)

        // Further filters may be appended before the array is assigned. For the national code type
        // a second LengthFilter(10) is added, and both apply, so the effective limit is the
        // smaller one: maxLength 50 gives 10.
        inputFilter.add(InputFilter.LengthFilter(maxLength))
        textInput.imeOptions = EditorInfo.IME_ACTION_DONE
        textInput.maxLines = maxLines
        if (formElementInterface.formMakerFieldData.inputtype == FormInputTypes.NUMBER.value) {
            textInput.inputType = InputType.TYPE_CLASS_NUMBER
        } else if (formElementInterface.formMakerFieldData.inputtype == FormInputTypes.NATIONAL_CODE.value) {
            textInput.inputType = InputType.TYPE_CLASS_TEXT
            inputFilter.add(InputFilter.LengthFilter(10))
        } else if (formElementInterface.formMakerFieldData.inputtype == FormInputTypes.TEXT.value) {
            textInput.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            textInput.inputType = InputType.TYPE_CLASS_TEXT
        }
        // toTypedArray builds a new array, so later changes to inputFilter do not reach the
        // EditText unless filters is set again.
        textInput.filters = inputFilter.toTypedArray()
        setFont(textInput, fontFamily)
        textInput.setTextColor(fontColor)
        textInput.hint = hintText
        if (!formElementInterface.formMakerFieldData.bgCover.isNullOrEmpty()) textInput.background =
            ContextCompat.getDrawable(formElementInterface.context, R.drawable.curve_stroke)
        setPaddings(textInput, 16f, 5f, 16f, 5f, textInput)
        // Prefers the stored value from getFieldValue, then the field's own value, then an empty
        // string; a stored non-null value that is not a String makes the cast throw
        // ClassCastException.
        textInput.setText(getFieldValue(formElementInterface.formMakerFieldData.fieldName) as String? ?: formElementInterface.formMakerFieldData.value ?: "")

        // A new balloon is built on each tap and dismisses itself after 7000 ms.
        toolTip.setOnClickListener {

            val balloon: Balloon = Balloon.Builder(context)
                .setArrowSize(10)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setCornerRadius(15f)
                .setMarginRight(15)
                .setMarginLeft(15)
                .setAlpha(0.9f)
                .setAutoDismissDuration(7000L)
                .apply {
                    // color comes from the view model; Color.parseColor throws
                    // IllegalArgumentException if that string is not a parseable color.
                    if (color != null) {
                        setBackgroundColor(Color.parseColor(color))
                    } else {
                        setBackgroundColorResource(R.color.white)
                    }
                }
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setText(formElementInterface.formMakerFieldData.describtion)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setPadding(5)
                // the builder's own lifecycle owner is passed back in
                .apply { setLifecycleOwner(lifecycleOwner) }
                .build()
            balloon.show(toolTip)
        }

        // In module mode the label row is hidden and the title replaces any placeholder as the
        // hint, since this assignment runs after hintText was applied.
        if (formElementInterface.moduleMode) {
            setMargins(rootLayout, 0, 0, 0, dip2px(context, 8f))
            labelCnt.visibility = View.GONE
            setMargins(textInput, 0, 0, 0, 0)
            textInput.gravity = Gravity.CENTER
            textInput.hint = formElementInterface.formMakerFieldData.title
        }

        // Writes the field's initial value into the form state only when it is non-empty, so an
        // empty value never overwrites a stored one.
        if (!formElementInterface.formMakerFieldData.value.isNullOrEmpty()) setFieldValue(
            formElementInterface.formMakerFieldData.fieldName,
            formElementInterface.formMakerFieldData.value
        )
        // removeAllViews means parentView hosts only this element; the invalidate and
        // requestLayout calls make it redraw with the new child.
        formElementInterface.parentView.removeAllViews()
        formElementInterface.parentView.addView(formTextInputLay)
        formElementInterface.parentView.invalidate()
        formElementInterface.parentView.requestLayout()
    }
}
