/*
 * Defines a live-content fragment that inflates its layout, colours its swipe-refresh indicator
 * and can request tile data for the current live event. getLiveData builds the API method name
 * from the last entry of MApp.dataParser.currentLiveDat and sends it with the user token. It then
 * parses the reply's "data" array into FullTiles with Gson. newInstance stores the given
 * PageAdapterModel in the companion's data field, which every instance shares.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.frg_simplelive.*
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.PageAdapterModel
import org.welvoria.school.mvvm.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SimpleLiveFragment : BaseFragment() {



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_simplelive, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the indicator colour is set here; no refresh listener is attached.
        refresh_live_page.setColorSchemeResources(R.color.colorStyle2)
        inintView()
    }

    /**
     * currentLiveDat is read with !!, so an unset list throws NullPointerException, and an empty
     * list makes lastIndex -1, which throws on indexing, both before any request is sent.
     */
    @Throws(Exception::class)
    private fun getLiveData() {

        ApiService.getApiInterface().getData(
            Utils.getInstance().getuserToken(getMobile(requireActivity()), MApp.dataParser.getAppKey()),
            Utils.getInstance().getMethode(MApp.dataParser.getAppKey(), MApp.dataParser.currentLiveDat!![MApp.dataParser.currentLiveDat!!.lastIndex].eventData + MApp.dataParser.currentLiveDat!![MApp.dataParser.currentLiveDat!!.lastIndex].serverId)
        )
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // Returns early when detached, because requireActivity and getString would
                    // throw.
                    if (!isAdded) return
                    showMessage(requireActivity(), null, getString(R.string.server_error), getString(R.string.yes), null, null )
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // Error codes and empty bodies are ignored without a message.
                    if (response.isSuccessful && response.body() != null) {
                        try {


                                val gson = Gson();
                                // A missing or non-array "data" throws and is swallowed by the
                                // catch below.
                                val rc: Array<FullTiles> = gson.fromJson(response.body()!!["data"].asJsonArray, Array<FullTiles>::class.java);

                                val list = rc.toMutableList();



                        } catch (e: Exception) {

                        }

                    }
                }
            })

    }

    private fun inintView() {

    }

    companion object {
        /**
         * Shared by every instance; each newInstance call overwrites it, and it starts as a
         * default PageAdapterModel.
         */
        var data: PageAdapterModel = PageAdapterModel() ;
        fun newInstance(instance: PageAdapterModel): SimpleLiveFragment {
            // The bundle stays empty; the model is passed only through the companion field.
            val args = Bundle()
            val fragment = SimpleLiveFragment()
            data = instance ;
            fragment.arguments = args
            return fragment
        }
    }



}
