/*
 * Computes the result only when the button is pressed, reading the four inputs at that moment. If
 * any number is missing or unparsable, the result field is emptied. An unchecked male radio button
 * counts as female.
 */
package org.welvoria.school.v2.ui.bmr

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/**
 * Basal metabolic rate (kcal/day, Mifflin-St Jeor) from weight, height, age and sex:
 * 10 x kg + 6.25 x cm - 5 x years, plus 5 for men and minus 161 for women.
 */
class BmrFragment : BaseFragment() {
    companion object {
        fun newInstance(): BmrFragment = BmrFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        BaseViewModelFactory(MApp.applicationContext() as Application, BmrRepository(MApp.pgDatabase!!))
            .create(BmrViewModel::class.java)
        return inflater.inflate(R.layout.frg_bmr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_bmr_calculate).setOnClickListener {
            val weight = view.findViewById<EditText>(R.id.et_bmr_weight).text.toString().toDoubleOrNull()
            val height = view.findViewById<EditText>(R.id.et_bmr_height).text.toString().toDoubleOrNull()
            // Age must be a whole number; "30.5" fails to parse and empties the result.
            val age = view.findViewById<EditText>(R.id.et_bmr_age).text.toString().toIntOrNull()
            val male = view.findViewById<RadioButton>(R.id.rb_bmr_male).isChecked
            // For example, 70 kg, 175 cm, 30 years and male give 700 + 1093.75 − 150 + 5 =
            // 1648.75, shown as 1649. The same values for a female give 1482.75, shown as 1483.
            view.findViewById<TextView>(R.id.tv_bmr_result).text =
                if (weight == null || height == null || age == null) ""
                else String.format("%.0f", 10 * weight + 6.25 * height - 5 * age + if (male) 5 else -161)
        }
    }
}
