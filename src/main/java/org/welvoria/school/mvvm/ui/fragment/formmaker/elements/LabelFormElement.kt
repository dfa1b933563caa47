/*
 * Renders a read-only label element. Its constructor inflates form_label_element_layout and styles
 * a title TextView and a description TextView from the field data and its properties. It then
 * replaces everything in the parent FrameLayout with the inflated layout. Validation always
 * passes, and enableField and disableField do nothing.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.welvoria.school.R
import org.welvoria.school.controller.extention.setPaddings
import org.welvoria.school.model.enums.FontFamily
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.other.enums.FormProperties
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerViewModel

class LabelFormElement(formElementInterface: FormElementInterface) :
    FormElement(formElementInterface) {

    var context: Context
    private var parentView: FrameLayout
    private var viewModel: FormMakerViewModel
    private var formMakerFieldData: FormMakerFieldData
    private var fontFamily: String = FontFamily.Default.value
    /**
     * Starts as a resource id and is replaced in init by the resolved color value before any view
     * uses it.
     */
    private var fontColor: Int = R.color.grey_800
    private var fontSize: Int = 16
    private var maxLength = 50
    private var maxLines: Int = 1
    private var hintText = ""

    var label: TextView
    var textView: TextView
    var errorText: TextView
    private var required: Boolean = false

    init {
        context = formElementInterface.context
        parentView = formElementInterface.parentView
        viewModel = formElementInterface.formMakerViewModel
        formMakerFieldData = formElementInterface.formMakerFieldData

        val layout = LayoutInflater.from(context)
            .inflate(R.layout.form_label_element_layout, parentView as ViewGroup, false)
        fontFamily =
            getProperty(FormProperties.FONT_FAMILY.value, FontFamily.Default.value)
        // Property values are parsed with toInt, so a non-numeric value throws
        // NumberFormatException during construction.
        maxLines = getProperty(FormProperties.MAX_LINES.value, maxLines.toString()).toInt()
        fontColor = ContextCompat.getColor(formElementInterface.context, R.color.grey_800)
        maxLength = getProperty(FormProperties.MAX_LINES.value, maxLength.toString()).toInt()
        // The !! asserts that the inflated layout contains these ids. A missing view fails here
        // with a NullPointerException.
        label = layout.findViewById(R.id.tv_form_label)!!
        textView = layout.findViewById(R.id.tv_form_text_label)!!
        errorText = layout.findViewById(R.id.tv_form_text_input_error)!!

        label.apply {
            // The title is drawn 2 smaller than the description: 14 versus 16 with the default
            // fontSize.
            textSize = fontSize.toFloat() - 2f
            setFont(label, fontFamily)
            setTextColor(fontColor)
            text = formElementInterface.formMakerFieldData.title
        }
        textView.apply {
            textSize = fontSize.toFloat()
            setFont(textView, fontFamily)
            setTextColor(fontColor)
            text = formMakerFieldData.describtion
        }
        textView.setPaddings(16f, 5f, 16f, 5f, textView as View)
        formElementInterface.parentView.apply {
            // Clears the parent before adding, so this layout becomes the parent's only child. It
            // bypasses addToParent.
            removeAllViews()
            addView(layout)
            invalidate()
            requestLayout()
        }
    }

    /**
     * Never calls showError or hideError, so validation never adds this field to the view model's
     * error map.
     */
    override fun validateField(): Boolean {
        return true
    }

    override fun enableField() {
    }

    override fun disableField() {
    }
}
