/*
 * Shows a list of bookmarked tiles and reloads it when the view is created, on swipe-to-refresh
 * and on a tap on the not-found container. Each reload launches the block returned by
 * getFavCoroutine on the main thread in GlobalScope. initAdapter binds bookTilesList into a
 * MoreAdapter on rc_tile_history, so bookTilesList must be assigned before it runs. removeBook
 * deletes the current page's bookmark in the local database and separately sends the bookmark
 * state as false to the server.
 */
package org.welvoria.school.view.fragment.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.BookmarkTilesAdp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.model.BookmarkTiles
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.constants.SET_BOOKMARK
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.welvoria.school.mvvm.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookFragment : BaseFragment() {

    companion object {

        /**
         * Shared by every BookFragment; each newInstance call overwrites it, so all instances see
         * the model from the latest call.
         */
        var data: TileAdapterModel = TileAdapterModel()

        /*create method to create a new instance of fragment
         **/
        fun newInstance(instance: TileAdapterModel): BookFragment {
            // The arguments bundle stays empty; the model goes only into the companion field
            // above.
            val args = Bundle()
            data = instance
            val fragment = BookFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException, so any path that
     * reaches initAdapter must set it first.
     */
    lateinit var bookTilesList: List<FullTiles>


    private val adapter = MoreAdapter()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_tile_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads once on creation; the two listeners below trigger the same reload path.
        getFav()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_fav_book_page).setOnRefreshListener {
            getFav()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_not_found_container).setOnClickListener {
            getFav()
        }
    }
    fun getFav() {
        GlobalScope.launch(Dispatchers.Main, block = getFavCoroutine())
    }
    /**
     * Registers row_bookmark with BookmarkTilesAdp and hands the adapter the mainViewModel under
     * the key "mainViewModel". Every call repeats the registration and the injection before
     * attaching the adapter to the list.
     */
    fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rc_tile_history)
            .layoutManager = LinearLayoutManager(requireContext())
        adapter.injectValueInAllHolder(mapOf(Pair("mainViewModel", mainViewModel)))
        adapter.register(RegisterItem(R.layout.row_bookmark, BookmarkTilesAdp::class.java))
        // Runs before loadData on every call, so one reload path can be used for both the first
        // load and each refresh.
        adapter.removeAllData()
        adapter.loadData(bookTilesList)
        adapter.attachTo(requireView().findViewById(R.id.rc_tile_history))
    }

    private fun removeBook(it: Context) {
        GlobalScope.launch {
            // remove the bookmark locally, then reload the list
            withContext(Dispatchers.IO) {
                // The !! throws NullPointerException if the database has not been set on MApp.
                val fullTilesDao = MApp.database!!.fullTilesDao
                val bookmark = BookmarkTiles(mainViewModel.pageId.toInt())
                fullTilesDao.deleteBookmark(bookmark)
                // Runs only after deleteBookmark returns, so the reload happens after the local
                // delete. getFav starts its own coroutine on the main thread.
                getFav()
            }
        }
        // A separate coroutine with no ordering against the local delete above, so the server
        // request and the local delete can finish in either order. The query is SET_BOOKMARK
        // followed by pageId and "&bookState=false".
        GlobalScope.launch(Dispatchers.IO) {
            //send request to server
            ApiService.apiInterface.getData(
                Utils.instance.getuserToken(
                    it.getMobile(),
                    MApp.dataParser.getAppKey()
                ),
                Utils.instance.getMethode(
                    MApp.dataParser.getAppKey(),
                    SET_BOOKMARK + mainViewModel.pageId + "&bookState=false"
                )
            ).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                }
            })
        }
    }
}
