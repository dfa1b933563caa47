/*
 * A MoreViewHolder for Expertises that puts each item's name into the cell's name text view;
 * values and containerView pass straight to the base class.
 */
package org.welvoria.school.view.fragment.content

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import org.welvoria.school.R
import org.welvoria.school.model.Expertises
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder

/** One expertise cell of the reservation grid (reserve_fragment_list_item). */
class ReservationExpertsLink(values: MutableMap<String, Any>, containerView: View) :
    MoreViewHolder<Expertises>(values, containerView) {
    /**
     * payloads are ignored, so a partial update rebinds the name just as a full bind does.
     */
    override fun bindData(data: Expertises, payloads: List<Any>) {
        containerView.findViewById<AppCompatTextView>(R.id.tv_reserve_expert_name).text = data.name
    }
}
