package org.welvoria.school.controller.utils.painandgain

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.service.bmiupsert.UPsertBMIFormServiceWorker
import org.welvoria.school.model.painandgain.PainProfile
import org.welvoria.school.mvvm.data.models.constants.BMI_DATA

/** A stored BMI (JSON under BMI_DATA) is sent to the server's BMI form in the background. */
fun painCheckBmi() {
    val context = MApp.applicationContext()
    val bmi = MSharePk.getString(context, BMI_DATA, "")
    if (bmi.isNullOrEmpty()) return
    WorkManager.getInstance(context).enqueue(
        OneTimeWorkRequest.Builder(UPsertBMIFormServiceWorker::class.java)
            .setInputData(Data.Builder().putString(BMI_DATA, bmi).build()).build()
    )
}

/** Stores the user's pain&gain profile when there is none yet; a given birth date is kept. */
fun painInsertPainProfile(birthDate: String = "") {
    if (birthDate.isNotEmpty()) MSharePk.putString(MApp.applicationContext(), "birthDate", birthDate)
    GlobalScope.launch(Dispatchers.IO) {
        val dao = MApp.pgDatabase?.painProfileDao ?: return@launch
        if (dao.getPainProfile() == null) dao.insertPainProfile(PainProfile())
    }
}
