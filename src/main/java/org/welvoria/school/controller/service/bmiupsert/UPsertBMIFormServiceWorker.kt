/*
 * Background job that syncs one BMI entry with the server. It decodes the Bmi passed in its input
 * data and fetches the user's BMI profiles by mobile number. It then either updates the first
 * returned record or inserts a new form entry. Each network call runs synchronously with execute()
 * on the worker thread. Every unsuccessful HTTP result and every IOException yields
 * Result.retry(), so WorkManager schedules the job again.
 */
package org.welvoria.school.controller.service.bmiupsert

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.DataParser
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.model.painandgain.Bmi
import org.welvoria.school.model.painandgain.BmiProfile
import org.welvoria.school.mvvm.util.Utils
import java.io.IOException

class UPsertBMIFormServiceWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        var result: Result
        try {
        val bmiJson = inputData.getString("BMI_DATA")
        // Decodes the JSON string stored under the BMI_DATA key into a Bmi using Gson's field
        // mapping.
        val bmi = Gson().fromJson(bmiJson, Bmi::class.java)
        val body = HashMap<String, String>()
        body["Value_1278"] = getMobile(MApp.applicationContext())
        // execute() blocks, which fits here because Worker.doWork already runs off the main
        // thread; an IOException thrown here is caught below.
        val callResponse =
            ApiService.getApiInterface().getPainData("https://school-api.example/Api/Flow/mapProcess/250", body).execute()
        if (callResponse.isSuccessful) {
            // The body is read as a JSON array of BmiProfile, and only its first element is
            // compared, so the server's ordering decides which record counts.
            val responseBody = Gson().fromJson(
                callResponse.body()!!.asJsonArray,
                Array<BmiProfile>::class.java
            ).toList()
            // Update the latest record when it has the same date, otherwise insert a new one
            result = if (responseBody.isEmpty())
                insertToForm(bmi)
            else {
                // Example: if the first profile's bmiDate equals bmi.date and its id is 42, then
                // "42" is passed on and parsed back to transid 42; any other date adds a new entry
                // instead.
                if (responseBody[0].bmiDate == bmi.date) {
                    updateForm(bmi, responseBody[0].id.toString())
                } else {
                    insertToForm(bmi)
                }
            }
        } else {
            result = Result.retry()
        }
        } catch (e: IOException) {
            // Only IOException is turned into a retry; other exceptions propagate out of doWork.
            result = Result.retry()
        }

        return result
    }

    /**
     * Posts all six fields as a new entry of form 1278, with a token built from the mobile number
     * and the app key.
     */
    private fun insertToForm(bmi: Bmi): Result {
        val body = HashMap<String, String>()
        body["Weight"] = bmi.weight
        body["Height"] = bmi.height
        body["BMI"] = bmi.bmi
        body["BirthDate"] = bmi.birthDate
        body["BMIDate"] = bmi.date
        body["Mobile"] = getMobile(MApp.applicationContext())
        val formData = ApiService.getApiInterface().saveFormData(
            token = Utils.getInstance()
                .getuserToken(getMobile(MApp.applicationContext()), DataParser.instance.getAppKey()),
            formId = 1278,
            fields = body
        ).execute()
        return if (formData.isSuccessful)
            Result.success()
        else
            Result.retry()
    }

    /**
     * Only Weight, Height and BMI go into the update body. BirthDate, BMIDate and Mobile are not
     * part of this request.
     */
    private fun updateForm(bmi: Bmi, id: String): Result {
        val body = HashMap<String, String>()
        body["Weight"] = bmi.weight
        body["Height"] = bmi.height
        body["BMI"] = bmi.bmi
        // id must be a numeric string, because toInt() turns it into the transid that selects the
        // record to overwrite.
        val formData = ApiService.getApiInterface().updateFormData(
            token = Utils.getInstance()
                .getuserToken(getMobile(MApp.applicationContext()), DataParser.instance.getAppKey()),
            transid = id.toInt(),
            fields = body
        ).execute()
        return if (formData.isSuccessful)
            Result.success()
        else
            Result.retry()
    }
}
