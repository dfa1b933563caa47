/*
 * Fetches an HTML text by key from the server and renders it into a text view. newInstance puts
 * the key into the arguments bundle and also into a shared companion field. onViewCreated calls
 * getData, which enqueues a Retrofit request with this fragment as the callback. onResponse hides
 * the loader and shows the body's "data" field as HTML, and onFailure shows a server-error
 * message.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.JsonObject
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.mvvm.data.models.constants.GET_HTML_TEXT
import org.welvoria.school.mvvm.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HtmlFragment : BaseFragment(), Callback<JsonObject> {
    companion object {

        /**
         * Last key passed to newInstance; each fragment reads its own key from its arguments. Shared by every HtmlFragment, and each
         * newInstance call overwrites it.
         */
        var data: String = ""

        /*
         **create method to create a new instance of fragment
         **/
        fun newInstance(instance: String): HtmlFragment {
            val args = Bundle()
            data = instance
            // The key is stored in arguments so that getData reads this fragment's own key and not
            // whatever the shared field last held.
            args.putString("data", instance)
            val fragment = HtmlFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_html, container, false)
    }

    private fun getData() {
        //send request to server
        ApiService.apiInterface.getData(
            Utils.instance.getuserToken(
                requireContext().getMobile(),
                MApp.dataParser.getAppKey()
            ),
            Utils.instance.getMethode(
                MApp.dataParser.getAppKey(),
                GET_HTML_TEXT + (arguments?.getString("data") ?: data)
            )
        ).enqueue(this)
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // When a response is unsuccessful or has no body, nothing changes, so the loader stays
        // visible.
        if (response.isSuccessful && response.body() != null) {
            // Failures inside the block are caught and discarded. Examples are requireView
            // throwing after the view is destroyed, or a body without a "data" field making
            // asString fail.
            try {
                isShow(false, requireView().findViewById<View>(R.id.pv_html_load))
                requireView().findViewById<AppCompatTextView>(R.id.tv_html_content).text =
                    Html.fromHtml(
                        response.body()!!["data"].asString
                    )
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Covers network or conversion failures only; an HTTP error status goes to onResponse instead.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        showMessage(
            requireContext(),
            null,
            getString(R.string.server_error),
            getString(R.string.yes),
            null,
            null
        )
    }
}
