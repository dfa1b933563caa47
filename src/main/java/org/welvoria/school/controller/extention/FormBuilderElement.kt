package org.welvoria.school.controller.extention

import android.content.Context
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.formBuilder.FormBuilderData

/** Builds the input of a form-builder tile into layout, in place of what a recycled row held: a field titled as the tile. */
fun formElementFactory(context: Context, layout: RelativeLayout, field: TileAdapterModel, config: FormBuilderData?) {
    layout.removeAllViews()
    layout.addView(AppCompatEditText(context).apply { hint = field.title })
}
