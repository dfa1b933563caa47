/*
 * Reads height and weight from two fields as the user types and sends each valid number to
 * BmiViewModel. The result field shows the ViewModel's bmi value. Display and input meet only
 * through the view model.
 */
package org.welvoria.school.v2.ui.bmi

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/** Body mass index: height (cm) and weight (kg) in, BMI out (BmiViewModel computes it). */
class BmiFragment : BaseFragment() {
    companion object {
        fun newInstance(): BmiFragment = BmiFragment()
    }

    private lateinit var viewModel: BmiViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model comes straight from the factory on each view creation. It is not scoped
        // through a ViewModelProvider.
        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, BmiRepository(MApp.pgDatabase!!))
            .create(BmiViewModel::class.java)
        return inflater.inflate(R.layout.frg_bmi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EditText>(R.id.et_bmi_height).doAfterTextChanged {
            // Text that is not a number, such as an empty field, is ignored, so the last valid
            // height stays in the view model.
            it.toString().toDoubleOrNull()?.let { h -> viewModel.postHeight(h) }
        }
        view.findViewById<EditText>(R.id.et_bmi_weight).doAfterTextChanged {
            it.toString().toDoubleOrNull()?.let { w -> viewModel.postWeight(w) }
        }
        viewModel.bmi.observe(viewLifecycleOwner) {
            // Null shows an empty field; other values get one decimal. The decimal separator
            // follows the default locale.
            view.findViewById<TextView>(R.id.tv_bmi_result).text = if (it == null) "" else String.format("%.1f", it)
        }
    }
}
