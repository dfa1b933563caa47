/*
 * Keeps height and weight in LiveData and recomputes the BMI whenever either changes, through a
 * MediatorLiveData that observes both. Callers post values with postHeight and postWeight, and
 * read the result from bmi.
 */
package org.welvoria.school.v2.ui.bmi

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import org.welvoria.school.mvvm.ui.base.BaseViewModel

class BmiViewModel(app:Application, private val repos: BmiRepository): BaseViewModel(app, repos) {

    private val _height = MutableLiveData<Double>()
    private val _weight = MutableLiveData<Double>()

    // Height is given in centimetres, so it is converted to metres first
    private fun calculateBmi(): Double? = _height.value?.let { height ->
        _weight.value?.let { weight ->
            weight / ((height / 100) * (height / 100))
        }
    }

    /**
     * The mediator only observes its sources while bmi has an active observer. It yields null
     * until both values exist. For example, 180 and 81 give 81 / (1.8 * 1.8) = 25.0.
     */
    private val _bmi = MediatorLiveData<Double>().apply {
        fun update() {
            value = calculateBmi()
        }

        addSource(_height) { update() }
        addSource(_weight) { update() }
    }
    val bmi : LiveData<Double> = _bmi
    /**
     * postValue hands the value to the main thread later, so bmi updates asynchronously and rapid
     * posts may collapse into one.
     */
    fun postHeight(_value: Double){
        _height.postValue(_value)
    }
    fun postWeight(_value: Double){
        _weight.postValue(_value)
    }
    var birthDate : String? = null
}
