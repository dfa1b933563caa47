/*
 * Loads a list of reservation expertises from the server and shows it as a two-column grid, with
 * swipe-to-refresh to reload it. onViewCreated starts the first request, and the refresh listener
 * repeats it later. Each reply or failure hides the loading view and stops the spinner. When the
 * reply's status matches STATUS_SUBMIT, the "data" array is parsed with Gson into Expertises, and
 * the single shared adapter is cleared, wired to the grid and refilled. newInstance keeps its
 * argument in the companion's tileId, which every instance of the class shares.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.frg_reservation.*
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.model.Expertises
import org.welvoria.school.mvvm.data.models.constants.STATUS_SUBMIT
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreType
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.MultiLink
import org.welvoria.school.mvvm.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReservationFragment : BaseFragment() {
    /**
     * One adapter serves the fragment's whole lifetime and is reused across refreshes; each
     * accepted reply clears it before loading, so a refresh replaces the rows instead of adding to
     * them.
     */
    private val adapter = MoreAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_reservation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears rows left from an earlier view of this same fragment object, so the first load
        // starts empty.
        adapter.removeAllData()
        // The first load starts before the refresh listener is attached; the listener only drives
        // later manual reloads.
        getExperts()
        refresh_reservation.setColorSchemeResources(R.color.colorAccent)
        refresh_reservation.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner stays on until a reply or a failure turns it off in the
                // callbacks.
                refresh_reservation.isRefreshing = true
                getExperts()
            }
        })

    }

    private fun getExperts() {

        // Both arguments come from the app key in MApp.dataParser: the token also uses the phone
        // number from getMobile, and the method name joins the key with "reservation_expertises".
        ApiService.getApiInterface().getData(
            Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.getAppKey()),
            Utils.getInstance().getMethode(MApp.dataParser.getAppKey(), "reservation_expertises")
        )
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // Runs on both failure and response, so neither the loading view nor the
                    // spinner stays on; the safe call on refresh_reservation covers a view that is
                    // already gone.
                    hideLoading(pv_loading_reservation, anim_loading)
                    refresh_reservation?.isRefreshing = false
                    // The isAdded check matters because requireActivity and getString throw on a
                    // detached fragment.
                    if (isAdded) showMessage(requireActivity(), null, getString(R.string.server_error), getString(R.string.yes), null, null)
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    hideLoading(pv_loading_reservation, anim_loading)
                    refresh_reservation?.isRefreshing = false
                    // Error codes and empty bodies do nothing beyond the cleanup above, so no
                    // message is shown.
                    if (response.isSuccessful && response.body() != null) {
                        try {

                            // Any result other than STATUS_SUBMIT leaves the current rows
                            // untouched.
                            val status = getStatus(response.body()!!)
                            if (status!!.getResult() != null && status!!.getResult()!!.equals(STATUS_SUBMIT)) {

                                adapter.removeAllData()
                                val gson = Gson();
                                // "data" must be a JSON array; a missing or non-array value throws
                                // into the catch below after the rows were already cleared, which
                                // leaves the grid empty.
                                val rc: Array<Expertises> = gson.fromJson(response.body()!!["data"].asJsonArray, Array<Expertises>::class.java);

                                val list = rc.toList();


                                // Two columns, so for example 5 items give 3 rows, the last
                                // holding a single cell.
                                rc_reservation_list .layoutManager = GridLayoutManager(requireActivity(), 2);
                                // Every item maps to the same holder class and layout, whatever
                                // its content.
                                adapter.multiRegister(object : MultiLink<Expertises>() {
                                    override fun link(data: Expertises): MoreType<Expertises> {
                                        return MoreType(
                                            ReservationExpertsLink::class.java,
                                            R.layout.reserve_fragment_list_item
                                        )
                                    }
                                })
                                adapter.attachTo(rc_reservation_list)
                                adapter.loadData(list);
                            }

                        } catch (e: Exception) {

                        }

                    }
                }
            })


    }

    companion object {
        /**
         * Held on the companion rather than in arguments, so every instance sees the value from
         * the latest newInstance call.
         */
        var tileId = ""
        fun newInstance(app: String): ReservationFragment {
            // The bundle is left empty; the only input is stored in tileId.
            val args = Bundle()
            tileId = app
            val fragment = ReservationFragment()
            fragment.arguments = args
            return fragment
        }
    }



}
