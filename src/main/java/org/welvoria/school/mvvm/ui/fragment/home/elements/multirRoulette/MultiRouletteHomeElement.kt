/*
 * Builds one home-screen row for a roulette element, entirely inside the init block. It clears the
 * roulette state that AppSchema keeps under the row's serverId and sizes and loads the cover
 * image. It then parses the row's eventData JSON into RouletteData and, for source type 1, shows a
 * one-item horizontal list through MultiRollAdapters. Construction ends with addToParent, so
 * creating the object is what places the row in its parent view.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.multirRoulette

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteData
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class MultiRouletteHomeElement(homeElementInterface: HomeElementInterface) :
    HomeElementsBase(homeElementInterface) {

    private val parentView : FrameLayout = homeElementInterface.parentView
    private val context:  Context = homeElementInterface.context
    private val data : TileAdapterModel = homeElementInterface.rowData
    private val viewModel : HomeViewModel = homeElementInterface.viewModel
    private val lifecycleOwner : LifecycleOwner = homeElementInterface.lifecycleOwner
    private var fragmentManager : FragmentManager = homeElementInterface.childFragmentManager

    init {
        val rowView = LayoutInflater.from(context)
            .inflate(R.layout.row_home_multi_roulette_itemview, parentView, false)

        // Clears the roll adapter, roll data and answered flag stored under this serverId, so a
        // rebuilt row starts with no adapter and as unanswered.
        AppSchema.instance.rollAdapter[data.serverId] = null
        AppSchema.instance.rollAdapterData[data.serverId] = null
        AppSchema.instance.rollAdapterAnswered[data.serverId] = false


        // The params receive tileImageWidth as their width and tileImageHeight as their height,
        // through the row_height and row_width locals.
        val row_height =   data.tileImageWidth
        val row_width =   data.tileImageHeight
        val lp = RelativeLayout.LayoutParams(
            row_height,
            row_width
        )
        rowView.findViewById<AppCompatImageView>(R.id.img_row_frg).layoutParams = lp
        rowView.findViewById<AppCompatImageView>(R.id.img_row_frg).scaleType =
            ImageView.ScaleType.FIT_XY

        // Unlike the tile rows, no shimmer holder is passed here; only the target image view is
        // given.
        rowView.findViewById<AppCompatImageView>(R.id.img_row_frg).loadImage(
            MApp.applicationContext(),
            data.coverUrl, null , rowView.findViewById<AppCompatImageView>(R.id.img_row_frg))




        val layoutManager1 = LinearLayoutManager(context)
        layoutManager1.orientation = RecyclerView.HORIZONTAL
        layoutManager1.reverseLayout = true

        rowView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager1

        // Fixed size and disabled nested scrolling keep the inner list from resizing on updates or
        // joining the parent's nested scrolling.
        rowView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
        rowView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false
        // Malformed JSON makes Gson throw, which aborts the construction of the whole row.
        val rollData = Gson().fromJson(data.eventData , RouletteData::class.java)
        val rollAdapters = MultiRollAdapters(viewModel , lifecycleOwner , rollData)
            // Only source type 1 attaches the adapter, fed a single-item list that holds this
            // row's own model; for any other value the list has no adapter and stays empty.
            if (rollData.sourceType == 1){
                val rowList = mutableListOf<TileAdapterModel>()
                rowList.add(data)
                rollAdapters.differ.submitList(rowList)
                rowView.findViewById<RecyclerView>(R.id.rc_cat_row).adapter = rollAdapters

            }

           // Called last, after the list is configured, so the row enters the parent fully built.
           addToParent(rowView)



    }

}
