/*
 * Binds a FullTiles item into a favourite tile with its title and cover image. A tap on the tile
 * converts the item into a TileAdapterModel and hands it, along with the MainViewModel from the
 * values map, to eventClick.
 */
package org.welvoria.school.controller.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.makeramen.roundedimageview.RoundedImageView

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel

class FavTilesAdp(values: MutableMap<String, Any>, containerView: View) :
    MoreViewHolder<FullTiles>(values, containerView) {

    /**
     * The cast fails when the holder is built without a MainViewModel under the mainViewModel key.
     */
    private var mainViewModel = values["mainViewModel"] as MainViewModel
    override fun bindData(data: FullTiles, payloads: List<Any>) {
        containerView.findViewById<AppCompatTextView>(R.id.tv_fav_book_tile_title).text = data.title

        containerView.findViewById<RoundedImageView>(R.id.imv_fav_book_tile_image)
            .loadImage(
                MApp.applicationContext(),
                data.coverUrl,
                containerView.findViewById(R.id.pv_loading_fav_book)
            )

        containerView.findViewById<LinearLayout>(R.id.ll_fav_book)
            .setOnClickListener {
                // Serializes every field of the tile, then rebuilds it as TileAdapterModel with a
                // Gson that reads only @Expose-annotated fields.
                val json = Gson().toJson(data)
                val mGson =
                    GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                val model = mGson.fromJson(json, TileAdapterModel::class.java)
                // serverId is copied straight from the tile, independent of what the
                // expose-filtered parse produced.
                model.serverId = data.serverId
                model.eventClick(mainViewModel)
            }
    }
}
