/*
 * Builds one vote tile on the home screen: it inflates a row layout sized from the row data, loads
 * the cover image, and adds the result to the parent view. When the tile is created, it looks up
 * an earlier vote for the tile's parent. It checks the in-memory VOTE state in DataContainer
 * first, keyed by parent id, and falls back to the database. If this tile is the chosen option, a
 * hover animation marks it. Tapping the tile records a vote for the parent unless a stored vote
 * with a nonzero electionId exists. Both flows run in GlobalScope, doing database work on the IO
 * dispatcher and view changes on Main.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import kotlinx.android.synthetic.main.row_home_vote_itemview.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.setLogs
import org.welvoria.school.controller.utils.DataContainer
import org.welvoria.school.controller.utils.DataMap
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.vote.VoteItem
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class VoteHomeElement(homeElementInterface: HomeElementInterface) : HomeElementsBase(homeElementInterface) {

    private val parentView: FrameLayout
    val context: Context
    private val data: TileAdapterModel
    private val viewModel: HomeViewModel
    private val lifecycleOwner: LifecycleOwner

    private var fragmentManager: FragmentManager

    init {
        parentView = homeElementInterface.parentView
        context = homeElementInterface.context
        data = homeElementInterface.rowData
        viewModel = homeElementInterface.viewModel
        lifecycleOwner = homeElementInterface.lifecycleOwner
        fragmentManager = homeElementInterface.childFragmentManager


        val verticalItem = LayoutInflater.from(context).inflate(R.layout.row_home_vote_itemview, parentView, false)
        // The outer tile container gets exactly the tile width and height from the row data, even
        // when one of them is zero.
        val viewGroup: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)

        val viewx = verticalItem.img_tile_simple
        val layoutParams = viewx.layoutParams
        // The shimmer placeholder is sized to 90% of the tile, so a 200x100 tile gives a 180x90
        // shimmer.
        val viewp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.width = data.tileImageWidth
        layoutParams.height = data.tileImageHeight
        // A zero height means no fixed height is known, so the image wraps its content; the hover
        // sizing later treats this negative WRAP_CONTENT value as a signal to read the measured
        // height instead.
        if (layoutParams.height == 0) layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        viewp.width = (data.tileImageWidth * 0.9).toInt()
        viewp.height = (data.tileImageHeight * 0.9).toInt()
        verticalItem.ll_tile_simple.layoutParams = viewGroup
        verticalItem.shimmer_content.layoutParams = viewp

        // The shimmer is shown before checkLoadImage receives the holder and image views.
        verticalItem.shimmer_holder.visibility = View.VISIBLE

        val changeImgUrl = data.coverUrl
        checkLoadImage(
            layoutParams,
            changeImgUrl,
            verticalItem.img_tile_simple,
            verticalItem.shimmer_holder,
            verticalItem.lottie_tile_simple
        )
        // The saved-vote check runs once at build time, independent of any tap.
        checkVoteItem(
            data,
            verticalItem.img_tile_simple,
            verticalItem.lottie_tile_simple_hover,
            layoutParams
        )
        // Each tap attempts a vote and logs this option's serverId.
        verticalItem.img_tile_simple.setOnClickListener {
            selectVoteItem(
                data,
                verticalItem.img_tile_simple,
                verticalItem.lottie_tile_simple_hover,
                layoutParams
            )
            setLogs(data.serverId.toString())
        }
        addToParent(verticalItem)

    }


    private fun checkVoteItem(
        tile: TileAdapterModel,
        tileImageView: ImageView,
        hoverLottieTile: LottieAnimationView,
        params: ViewGroup.LayoutParams
    ) {
        // The coroutine is not tied to lifecycleOwner, so it can still run after the view has left
        // the screen.
        GlobalScope.launch(Dispatchers.Main) {

            var parentTile: FullTiles? = null
            var previousVotedItem: VoteItem? = null
            var selectedForPrepare = false
            // All options under one parent share this state entry because it is keyed only by
            // parentId, so a cached vote covers the whole group.
            val state = DataContainer.instance().getState<VoteItem>(DataMap.VOTE.name, tile.parentId.toString())
            if (state != null && state.isNotEmpty()) {
                previousVotedItem = state[0]
            }
            if (previousVotedItem == null) {
                val fullTilesDao = MApp.database!!.fullTilesDao
                val voteDao = MApp.database!!.voteDao
                // On a cache miss, the vote is read from the database by parent id and the
                // parent's tags.
                withContext(Dispatchers.IO) {
                    parentTile = fullTilesDao.get(tile.parentId)
                    // A missing parent or null tags are looked up as an empty string, the same key
                    // used when the vote is saved.
                    previousVotedItem = voteDao.getVote(tile.parentId, parentTile?.tags ?: "")
                    if (previousVotedItem != null) {
                        // Caching the database result lets later tiles with the same parent skip
                        // the database read.
                        DataContainer.instance().saveState(
                            DataMap.VOTE.name,
                            tile.parentId.toString(),
                            listOf(previousVotedItem!!)
                        )
                        // `and` evaluates both sides; this option is marked only if the vote has a
                        // nonzero electionId and its selectedVote equals this tile's serverId.
                        if ((previousVotedItem!!.electionId != 0) and (previousVotedItem!!.selectedVote == tile.serverId)) {
                            selectedForPrepare = true
                        }
                    }
                }
            } else {
                if ((previousVotedItem!!.electionId != 0) and (previousVotedItem!!.selectedVote == tile.serverId)) {
                    selectedForPrepare = true
                }
            }
            if (selectedForPrepare) {
                val stLayoutParams = hoverLottieTile.layoutParams as RelativeLayout.LayoutParams
                stLayoutParams.width = (params.width * 0.35).toInt()
                // The hover badge is 35% of the tile. For a 400-wide tile whose height was
                // WRAP_CONTENT, with a measured image height of 300, the badge is 140x105, pinned
                // to the top-right corner.
                stLayoutParams.height = ((if (params.height < 0) tileImageView.height else params.height) * 0.35).toInt()
                stLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                stLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                hoverLottieTile.layoutParams = stLayoutParams
                hoverLottieTile.visibility = View.VISIBLE
                hoverLottieTile.playAnimation()

            }
        }

    }

    /**
     * Unlike checkVoteItem, this reads only the database and ignores the cached state, then writes
     * to both the cache and the database.
     */
    private fun selectVoteItem(
        tile: TileAdapterModel,
        tileImageView: ImageView,
        hoverLottieTile: LottieAnimationView,
        params: ViewGroup.LayoutParams
    ) {

        GlobalScope.launch(Dispatchers.Main) {
            var previousVotedItem: VoteItem? = null
            var voteEnable = true
            var parentTile: FullTiles? = null
            val fullTilesDao = MApp.database!!.fullTilesDao
            val voteDao = MApp.database!!.voteDao
            withContext(Dispatchers.IO) {
                parentTile = fullTilesDao.get(tile.parentId)
                previousVotedItem = voteDao.getVote(tile.parentId, parentTile?.tags ?: "")
                // Any stored vote with a nonzero electionId blocks a new vote; a missing vote
                // counts as 0.
                if ((previousVotedItem?.electionId ?: 0) != 0) {
                    //is vote before
                    voteEnable = false
                }
            }
            if (!voteEnable) {
                // The vote is refused with a short toast, and the coroutine ends without saving
                // anything or showing the badge.
                Toast.makeText(context, "شما قبلا رای داده اید", Toast.LENGTH_SHORT).show()
                return@launch
            }
            withContext(Dispatchers.IO) {
                // The vote is saved only when the parent tile was found in the database with a
                // matching serverId. The cache is updated before the database insert.
                if (parentTile?.serverId == tile.parentId) {
                    val voteItem = VoteItem(tile.parentId, parentTile?.tags ?: "", tile.serverId)
                    DataContainer.instance().saveState(DataMap.VOTE.name, tile.parentId.toString(), listOf(voteItem))
                    voteDao.insertVote(voteItem)
                }
            }

            // The badge is shown with the same 35% sizing as checkVoteItem, whether or not the
            // save branch above ran.
            val stLayoutParams = hoverLottieTile.layoutParams as RelativeLayout.LayoutParams
            stLayoutParams.width = (params.width * 0.35).toInt()
            stLayoutParams.height = ((if (params.height < 0) tileImageView.height else params.height) * 0.35).toInt()
            stLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            stLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            hoverLottieTile.layoutParams = stLayoutParams
            hoverLottieTile.visibility = View.VISIBLE
            hoverLottieTile.playAnimation()
        }
    }
}
