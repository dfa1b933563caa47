/*
 * Handles the result of an asynchronous Retrofit call that returns JSON. It reads the status
 * result only from successful responses that have a body, and it logs a fixed message when the
 * call fails.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.util.Log
import com.google.gson.JsonObject
import org.welvoria.school.controller.extention.getStatus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivitySetFireBaseId : Callback<JsonObject> {


    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Error status codes and empty bodies are ignored without any log entry.
        if (response.isSuccessful && response.body() != null) {
            try {
                // An exception from getStatus or from the conversion below is caught and its
                // message is logged.
                val result = response.body()!!.getStatus().result
                if (result != null) {
                    result.toInt()
                }

            } catch (e: Exception) {
                Log.d("firebase res error",e.message.toString())
            }

        }
    }

    /**
     * Retrofit calls this instead of onResponse when no response is obtained.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d("firebase send error","Failure")
    }

}
