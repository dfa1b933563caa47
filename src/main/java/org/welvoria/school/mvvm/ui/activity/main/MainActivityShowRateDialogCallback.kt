package org.welvoria.school.mvvm.ui.activity.main

import android.widget.Toast
import com.google.gson.JsonObject
import org.welvoria.school.R
import org.welvoria.school.controller.extention.getStatus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Answer to a sent rating: the server's message, or the server-error text when there is none. */
internal class MainActivityShowRateDialogCallback(private val owner: MainActivityShowRateDialog) :
    Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        val msg = response.body()?.let { getStatus(it).msg } ?: owner.activity.getString(R.string.server_error)
        Toast.makeText(owner.activity, msg, Toast.LENGTH_LONG).show()
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) =
        Toast.makeText(owner.activity, owner.activity.getString(R.string.server_error), Toast.LENGTH_LONG).show()
}
