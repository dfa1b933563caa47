/*
 * Binds a Drawer entry as either a divider line or a title row, tinting titles with an optional
 * colour taken from the values map, and registers the row container for clicks through the holder.
 */
package org.welvoria.school.controller.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout

import org.welvoria.school.R
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.model.Drawer
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.util.viewUtils.MTextViewBold

class DrawerAdapter(values: MutableMap<String, Any>, containerView: View) :
    MoreViewHolder<Drawer>(values, containerView) {
    private var color = values["color"] as String

    override fun bindData(data: Drawer, payloads: List<Any>) {
        // A row counts as a divider when its event text contains the divider string resource; a
        // null event throws here.
        if (data.event!!.contains(containerView.context.getString(R.string.divider))) {
            // Both branches set both views, so a reused holder doesn't keep the previous row's
            // state.
            isShow(false, containerView.findViewById<MTextViewBold>(R.id.tv_drawer_title))
            isShow(true, containerView.findViewById<LinearLayout>(R.id.drawer_divider))
        } else {
            containerView.findViewById<MTextViewBold>(R.id.tv_drawer_title).apply {
                text = data.title
                // An empty colour keeps the view's own text colour; a non-empty value must be a
                // format Color.parseColor accepts, or binding throws.
                if (color.isNotEmpty())
                    setTextColor(Color.parseColor(color))
            }
            isShow(false, containerView.findViewById<LinearLayout>(R.id.drawer_divider))
            isShow(true, containerView.findViewById<MTextViewBold>(R.id.tv_drawer_title))
        }

        addOnClickListener(containerView.findViewById<LinearLayout>(R.id.ll_drawer_content))

    }

}
