package org.welvoria.school.controller.adapter.home

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.formElementFactory
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.controller.extention.setHtmlText
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.formBuilder.FormBuilderData
import org.welvoria.school.model.themeBuilder.Align
import org.welvoria.school.model.themeBuilder.ChildType
import org.welvoria.school.model.themeBuilder.PositionMode
import org.welvoria.school.model.themeBuilder.ShowMode
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.schema.AppSchema

class HomeBaseAdp(values: Map<String, Any?>, containerView: View) : MoreViewHolder<RowAdapterModel>(values, containerView) {

    class InnerTemplateHolder(values: Map<String, Any?>, containerView: View) : MoreViewHolder<TileAdapterModel>(values, containerView) {
        override fun bindData(cardTile: TileAdapterModel, payloads: List<Any>) {

            val template = Gson().fromJson(cardTile.description, Template::class.java)
            val bgImage = ApiService.file + template.bg

            var realObjects: ArrayList<View> = ArrayList()
            var shimmerObjects: ArrayList<ShimmerFrameLayout> = ArrayList()

            val widthTile = cardTile.tileImageWidth
            val heightTile = cardTile.tileImageHeight
            // Tile width and height are used as raw pixels, or as the MATCH_PARENT or WRAP_CONTENT
            // constants.
            val backgroundLayoutParams = LinearLayout.LayoutParams(widthTile, heightTile)
            containerView.findViewById<LinearLayout>(R.id.ll_tile_template).layoutParams = backgroundLayoutParams

            val hasBg = !bgImage.isNullOrEmpty() && bgImage != ""
            // Only the Absolute position mode builds child views or loads the background. Any
            // other mode leaves the tile sized but empty.
            if (template.positionMode == PositionMode.Absolute.value) {


                // Only grandchildren of the tile are drawn, and each one's description holds its
                // own TemplateChildes JSON. A null childs list at either level throws.
                cardTile.childs!!.toList().forEach { tlst ->


                    tlst.childs!!.toList().forEach { templateChild ->

                        val tcStruct = Gson().fromJson(templateChild.description, TemplateChildes::class.java)

                        if (tcStruct.type == ChildType.Text.value) {

                            val textWidth = tcStruct.width
                            // In Const mode the height wraps the content and only the width comes
                            // from the template.
                            val textHeight = if (tcStruct.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT else tcStruct.height
                            val textLayoutParams = LinearLayout.LayoutParams(textWidth, textHeight)
                            val llText = LinearLayout(itemView.context)
                            llText.layoutParams = textLayoutParams
                            val tv = TextView(itemView.context)
                            tv.setFont(tcStruct.fontFamily)
                            // Carriage-return entities become newlines, then every newline becomes
                            // <br/>, because HTML rendering drops raw line breaks. For example,
                            // "a&#x0D;b" ends up as "a<br/>b".
                            tv.setHtmlText(tcStruct.value.replace("&#x0D;", "\n").replace("\n", "<br/>"))
                            // Only values containing '#' go to Color.parseColor. Any other value,
                            // including a named color, falls back to the black resource.
                            tv.setTextColor(if (tcStruct.color.contains("#")) Color.parseColor(tcStruct.color) else ContextCompat.getColor(itemView.context, R.color.color_black))
                            llText.addView(tv)

                            if (tcStruct.showMode == ShowMode.Resize.value) {
                                val tVTxSize = if (tcStruct.fontSize > 6) tcStruct.fontSize else 6
                                // Resize lets the text shrink from its set size down to 4sp in 2sp
                                // steps. Sizes under 6 are raised to 6, so fontSize 3 gives a
                                // 4–6sp range and fontSize 14 gives 4–14sp.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 4, tVTxSize, 2, TypedValue.COMPLEX_UNIT_SP)

                            } else {
                                val tVTxSize = if (tcStruct.fontSize > 6) tcStruct.fontSize else 6
                                // Other modes allow only a one-sp range below the set size, such
                                // as 11–12sp for fontSize 12.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, tVTxSize - 1, tVTxSize, 2, TypedValue.COMPLEX_UNIT_SP)
                            }



                            if (tcStruct.isUnderBg) {
                                containerView.findViewById<FrameLayout>(R.id.fl_under_card_tile_parent).addView(llText)
                            } else {
                                containerView.findViewById<FrameLayout>(R.id.fl_top_card_tile_parent).addView(llText)
                            }
                            // Children are placed by left and top margins from the frame's
                            // top-left corner; right and bottom margins stay 0.
                            setMargins(llText, tcStruct.marginLeft, tcStruct.marginTop, 0, 0)

                            val gravity = when {
                                tcStruct.align == Align.Right.value -> Gravity.RIGHT
                                tcStruct.align == Align.Left.value -> Gravity.LEFT
                                tcStruct.align == Align.Center.value -> Gravity.CENTER

                                else -> {
                                    // An unknown or missing align value falls back to right
                                    // alignment.
                                    Gravity.RIGHT
                                }
                            }
                            // Text is always pinned to the top vertically, on both the container
                            // and the TextView.
                            val mGravity = Gravity.TOP or gravity
                            llText.gravity = mGravity
                            tv.gravity = mGravity


                            llText.invalidate()
                            llText.requestLayout()

                            // Children under the background hand their click to the whole tile
                            if (tcStruct.isUnderBg && templateChild.event != "Disabled") {
                                // Each qualifying child replaces the tile's listener, so the last
                                // one bound under the background owns the tile click.
                                containerView.findViewById<LinearLayout>(R.id.ll_tile_template).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            } else {
                                llText.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            }
                        } else if (tcStruct.type == ChildType.Image.value) {

                            val imageWidth = tcStruct.width
                            val imageHeight = if (tcStruct.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT else tcStruct.height
                            val imageLayoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight)
                            val llImage = LinearLayout(itemView.context)
                            llImage.layoutParams = imageLayoutParams
                            val img = ImageView(itemView.context)
                            // The image takes the same width and height as its container.
                            img.layoutParams = imageLayoutParams
                            llImage.addView(img)

                            if (tcStruct.showMode == ShowMode.Resize.value) {
                                // Resize stretches the image to the box without keeping its aspect
                                // ratio. Other modes keep the ImageView default scale type.
                                img.scaleType = ImageView.ScaleType.FIT_XY
                            }
                            img.loadImage(itemView.context, tcStruct.value, null, img)

                            if (tcStruct.isUnderBg) {
                                containerView.findViewById<FrameLayout>(R.id.fl_under_card_tile_parent).addView(llImage)
                            } else {
                                containerView.findViewById<FrameLayout>(R.id.fl_top_card_tile_parent).addView(llImage)
                            }
                            setMargins(llImage, tcStruct.marginLeft, tcStruct.marginTop, 0, 0)
                            llImage.invalidate()
                            llImage.requestLayout()

                            if (tcStruct.isUnderBg && templateChild.event != "Disabled") {
                                containerView.findViewById<LinearLayout>(R.id.ll_tile_template).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            } else {
                                llImage.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            }


                        } else if (tcStruct.type == ChildType.Button.value) {

                            // Buttons are built exactly like images; only the empty-value check
                            // differs.
                            val imageWidth = tcStruct.width
                            val imageHeight = if (tcStruct.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT else tcStruct.height
                            val imageLayoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight)
                            val llImage = LinearLayout(itemView.context)
                            llImage.layoutParams = imageLayoutParams
                            val img = ImageView(itemView.context)
                            img.layoutParams = imageLayoutParams
                            llImage.addView(img)

                            if (tcStruct.showMode == ShowMode.Resize.value) {
                                img.scaleType = ImageView.ScaleType.FIT_XY
                            }
                            // A button with no image value keeps only its sized, clickable
                            // container.
                            if (!tcStruct.value.isNullOrEmpty())
                                img.loadImage(itemView.context, tcStruct.value, null, img)


                            if (tcStruct.isUnderBg) {
                                containerView.findViewById<FrameLayout>(R.id.fl_under_card_tile_parent).addView(llImage)
                            } else {
                                containerView.findViewById<FrameLayout>(R.id.fl_top_card_tile_parent).addView(llImage)
                            }
                            setMargins(llImage, tcStruct.marginLeft, tcStruct.marginTop, 0, 0)
                            llImage.invalidate()
                            llImage.requestLayout()

                            if (tcStruct.isUnderBg && templateChild.event != "Disabled") {
                                containerView.findViewById<LinearLayout>(R.id.ll_tile_template).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            } else {
                                llImage.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            }
                        } else if (tcStruct.type == ChildType.Object.value) {
                            val parent = if (tcStruct.isUnderBg) containerView.findViewById<FrameLayout>(R.id.fl_under_card_tile_parent) else containerView.findViewById<FrameLayout>(R.id.fl_top_card_tile_parent)

                            // Only CountDown objects are built; an Object child with any other
                            // event adds nothing.
                            if (tcStruct.event == "CountDown") {
                                val countWidth = tcStruct.width
                                val countHeight = tcStruct.height
                                val countLayoutParams = FrameLayout.LayoutParams(countWidth, countHeight)
                                val layoutInflater = LayoutInflater.from(itemView.context)
                                // The countdown layout is inflated detached, with parent supplying
                                // its layout params, and is then added by hand.
                                val child = layoutInflater.inflate(R.layout.inc_count_down_const, parent, false)
                                val gravity = Gravity.CENTER
                                // backgroundLayoutParams is the same object already set on
                                // ll_tile_template, so this gravity centers the whole tile layout
                                // within its parent.
                                backgroundLayoutParams.gravity = gravity

                                // The countdown resizes and offsets the whole frame layer it sits
                                // in, not just its own view, so every other child already added to
                                // that layer moves and resizes with it.
                                parent.layoutParams = countLayoutParams

                                parent.addView(child)

                                setMargins(parent, tcStruct.marginLeft, tcStruct.marginTop, 0, 0)
                                parent.invalidate()
                                parent.requestLayout()

                                // The countdown gets a fresh TileAdapterModel that carries only
                                // this child's eventData and none of the tile's other fields.
                                val tileData = TileAdapterModel()
                                tileData.eventData = templateChild.eventData
                                initCountDown(tcStruct, tileData)

                            }
                        }
                    }
                }
                // The template's views are revealed once the background image has loaded
                if (hasBg) {
                    containerView.findViewById<ImageView>(R.id.imv_tile_template).loadImage(itemView.context, bgImage, containerView.findViewById<ShimmerFrameLayout>(R.id.template_shimmer_holder), containerView.findViewById<ImageView>(R.id.imv_tile_template), {
                        showRealObjects(realObjects, shimmerObjects)

                    })
                } else {
                    // Without a background there is nothing to wait for, so the views are shown at
                    // once.
                    showRealObjects(realObjects, shimmerObjects)
                }
            }
        }
    }

    class FormBuilderHolder(values: Map<String, Any?>, containerView: View) : MoreViewHolder<TileAdapterModel>(values, containerView) {
        override fun bindData(field: TileAdapterModel, payloads: List<Any>) {

                // The form configuration comes from the shared AppSchema, is the same for every
                // tile, and is parsed again on each bind.
                val config= Gson().fromJson(AppSchema.getInstance().formBuilderData, FormBuilderData::class.java)


                    val backgroundLayoutParams = LinearLayout.LayoutParams(field.tileImageWidth, field.tileImageHeight)
                    containerView.findViewById<LinearLayout>(R.id.ll_tile_fb).layoutParams = backgroundLayoutParams


                    // The cover is stretched to fill the tile without keeping its aspect ratio.
                    containerView.findViewById<AppCompatImageView>(R.id.img_tile_fb).scaleType = ImageView.ScaleType.FIT_XY
                    // The cover loads with the application context and no shimmer placeholder.
                    containerView.findViewById<AppCompatImageView>(R.id.img_tile_fb).loadImage(MApp.applicationContext(), field.coverUrl, null, containerView.findViewById<AppCompatImageView>(R.id.img_tile_fb))
                // Form elements are built into rl_tile_fb from both this tile's data and the
                // shared configuration.
                formElementFactory(itemView.context, containerView.findViewById<RelativeLayout>(R.id.rl_tile_fb), field, config)


                 }

    }


}
