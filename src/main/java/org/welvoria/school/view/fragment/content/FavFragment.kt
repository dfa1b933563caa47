/*
 * Shows the user's favourite tiles in a list, using the same layout, refresh control and not-found
 * container as the bookmark list. Loading runs on creation, on swipe-to-refresh and on a tap on
 * the not-found container. Each load launches the block returned by getFavCoroutine on the main
 * thread in GlobalScope. initAdapter binds favTilesList to rc_tile_history with row_fav rows, so
 * favTilesList must be assigned before initAdapter runs.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.adapter.FavTilesAdp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem

class FavFragment : BaseFragment() {

    companion object {

        /**
         * One field for all FavFragment instances; each newInstance call replaces it, and the
         * arguments bundle carries nothing.
         */
        var data: TileAdapterModel = TileAdapterModel()

        /*
        ** create method to create a new instance of fragment
         **/
        fun newInstance(instance: TileAdapterModel): FavFragment {
            val args = Bundle()
            data = instance
            val fragment = FavFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Accessing it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var favTilesList: List<FullTiles>
    private val adapter = MoreAdapter()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_tile_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initial load; the refresh and not-found listeners below repeat the same call.
        getFav()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_fav_book_page).setOnRefreshListener {
            getFav()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_not_found_container).setOnClickListener {
            getFav()
        }
    }

    private fun getFav() {
        GlobalScope.launch(Dispatchers.Main, block = getFavCoroutine())
    }

    /**
     * Each call registers FavTilesAdp for row_fav and injects mainViewModel into all holders. It
     * then reloads favTilesList into the adapter and attaches the adapter to the list.
     */
    fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rc_tile_history)
            .layoutManager = LinearLayoutManager(requireContext())
        adapter.injectValueInAllHolder(mapOf(Pair("mainViewModel", mainViewModel)))
        adapter.register(RegisterItem(R.layout.row_fav, FavTilesAdp::class.java))
        adapter.removeAllData()
        adapter.loadData(favTilesList)
        adapter.attachTo(requireView().findViewById(R.id.rc_tile_history))
    }

}
