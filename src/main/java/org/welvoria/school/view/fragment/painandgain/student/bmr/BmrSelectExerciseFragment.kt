/*
 * Reads the day and the category from the arguments and observes that category's exercises from
 * the shared view model. It shows them in the page's list, building a fresh adapter for every
 * emission while the view lives.
 */
package org.welvoria.school.view.fragment.painandgain.student.bmr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment

/** The page of one exercise category (argument "catId"): its exercises for the day "date". */
class BmrSelectExerciseFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_bmrselectexercise, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the caller passed no "date"; it is read once, before observing starts.
        val date = requireArguments().getString("date")!!
        mainViewModel.exercisesOf(requireArguments().getInt("catId")).observe(viewLifecycleOwner) { list ->
            view.findViewById<RecyclerView>(R.id.rv_bmr_select_exercise).adapter =
                BmrExerciseSearchResultAdapter(list, childFragmentManager, date)
        }
    }
}
