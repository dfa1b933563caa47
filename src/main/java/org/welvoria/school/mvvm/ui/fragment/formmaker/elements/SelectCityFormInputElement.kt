/*
 * Builds a read-only city picker for a generated form. Tapping the text view opens a city search
 * dialog filtered by the province id stored in the linked field. If no province is set yet, a
 * tooltip balloon appears instead. A choice stores the city id as the field value and its label
 * through setSelectFieldValue, and that label is what the view shows when the element is rebuilt.
 * The element registers itself in the form element map, follows the formEnable flag and
 * re-validates once if its name is pending in formElementValidationMap.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.createBalloon
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect.CitySearchSelect
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

class SelectCityFormInputElement(formElementInterface: FormElementInterface) :
    BaseTextInputElement(formElementInterface) {
    var formMakerFieldData: FormMakerFieldData = formElementInterface.formMakerFieldData
    var regex: String? = null


    init {
        // Turning off the cursor and focus keeps the keyboard from opening, so a tap only reaches
        // the click listener below.
        formTextInputLay.findViewById<TextView>(R.id.et_form_text_input).isCursorVisible = false
        formTextInputLay.findViewById<TextView>(R.id.et_form_text_input).isFocusable = false
        formTextInputLay.findViewById<TextView>(R.id.et_form_text_input).isFocusableInTouchMode = false
        // The stored value is the city id, so the visible text comes from the label saved by
        // setSelectFieldValue. With no stored value, the select hint is shown instead.
        if (!(getFieldValue(formElementInterface.formMakerFieldData.fieldName) as CharSequence?).isNullOrEmpty())
            formTextInputLay.findViewById<TextView>(R.id.et_form_text_input).text =
                viewModel.getSelectFieldValue(formElementInterface.formMakerFieldData.fieldName)
        else
            formTextInputLay.findViewById<TextView>(R.id.et_form_text_input).text =
                formElementInterface.context.getString(R.string.form_select_input_hint)
        formTextInputLay.findViewById<TextView>(R.id.et_form_text_input)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The linked field holds the province picked in the form; a null or empty
                    // value means none has been chosen yet.
                    val provinceId = getFieldValue(formMakerFieldData.linkedField) as String?
                    if (provinceId.isNullOrEmpty()) {
                        val balloon = createBalloon(context) {
                            setArrowSize(10)
                            setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                            // wrap content
                            setWidth(Int.MIN_VALUE)
                            setHeight(Int.MIN_VALUE)
                            setCornerRadius(15f)
                            setMarginRight(15)
                            setMarginLeft(15)
                            setAlpha(0.9f)
                            // The balloon closes by itself after 7000 ms, that is, seven seconds.
                            autoDismissDuration = 7000L
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot read. With no color set, the white resource is used instead.
                            if (color != null)
                                setBackgroundColor(Color.parseColor(color))
                            else
                                setBackgroundColorResource(R.color.white)
                            setBalloonAnimation(BalloonAnimation.FADE)
                            setText("\u0627\u0628\u062a\u062f\u0627 \u0627\u0633\u062a\u0627\u0646 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f")
                            setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                            setPadding(5)
                            // Binding the balloon to the lifecycle owner lets the library dismiss
                            // it when that lifecycle is destroyed.
                            setLifecycleOwner(lifecycleOwner)
                        }
                        balloon.show(formTextInputLay.findViewById<TextView>(R.id.et_form_text_input))
                    } else {
                        // The callback receives the picked item. Its text is shown, its id is
                        // stored as the field value and its text is kept as the label used when
                        // restoring.
                        CitySearchSelect.newInstance(provinceId, formElementInterface.formMakerFieldData) {
                            formTextInputLay.findViewById<TextView>(R.id.et_form_text_input).text =
                                it.text
                            setFieldValue(
                                formElementInterface.formMakerFieldData.fieldName,
                                it.id.toString()
                            )
                            viewModel.setSelectFieldValue(
                                formElementInterface.formMakerFieldData.fieldName,
                                it.text.toString()
                            )
                        }.show(formElementInterface.childFragmentManager, "SearchSelectDialog")
                    }
                }

            })
        textInput.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                // This runs only when a required field loses focus, and it passes the regex field,
                // which is null unless changed.
                if (!hasFocus && required)
                    checkValidations(
                        textInput,
                        errorText,
                        formElementInterface.context.getString(R.string.required_field),
                        regex
                    )
            }

        }
        addToFormElementMap(
            formMakerFieldData.fieldName,
            this
        )
        if (formElementInterface.formMakerViewModel.formEnable)
            enableField()
        else
            disableField()

        if (viewModel.formElementValidationMap.containsKey(formMakerFieldData.fieldName)) {
            viewModel.formElementValidationMap.remove(formMakerFieldData.fieldName)
            validateField()
        }
    }

    override fun validateField(): Boolean {
        // Optional fields always pass, while required ones go through checkValidations with the
        // required-field text.
        return if (required) {
            checkValidations(
                textInput,
                errorText,
                context.getString(R.string.required_field),
                regex
            )
        } else
            true
    }

    /**
     * A disabled view does not perform clicks, so neither the dialog nor the balloon can open
     * while the form is disabled.
     */
    override fun disableField() {
        formTextInputLay.findViewById<TextView>(R.id.et_form_text_input).isEnabled = false
    }

    override fun enableField() {
        formTextInputLay.findViewById<TextView>(R.id.et_form_text_input).isEnabled = true
    }
}
