package org.welvoria.school.controller.extention

import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.GetDataManager
import org.welvoria.school.controller.utils.checkAccessGroup
import org.welvoria.school.controller.utils.getAccessList
import org.welvoria.school.controller.utils.getCheckedAccessGroup
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.PageAdapterModel
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.painandgain.PainApiData
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.schema.AppSchema

/** A stored tile in the form the page adapters show. */
private fun FullTiles.toAdapterModel(): TileAdapterModel =
    Gson().fromJson(Gson().toJson(this), TileAdapterModel::class.java).also { it.toolbarFontColor = barFontColor }

/**
 * Lays [tiles] out as a page: tiles go side by side in one row until their widths (percent; 0 is a
 * full row) pass 100. The page takes [tile]'s background.
 */
fun convertTilesToPageAdp(tiles: MutableList<FullTiles>, tile: TileAdapterModel): PageAdapterModel {
    val page = PageAdapterModel()
    page.backgroundColor = tile.barColor
    page.backgroundImage = tile.backgroundImage
    var row = RowAdapterModel()
    var width = 0
    for (item in tiles.sortedBy { it.order }) {
        val itemWidth = if (item.percentWidth in 1..100) item.percentWidth else 100
        if (row.items.isNotEmpty() && width + itemWidth > 100) {
            page.rows.add(row)
            row = RowAdapterModel()
            width = 0
        }
        row.items.add(item.toAdapterModel())
        width += itemWidth
    }
    if (row.items.isNotEmpty()) page.rows.add(row)
    return page
}

/** The page [pageId] built from the stored tiles; null when it has none. Steps go to [logs]. */
suspend fun initConvertTiles(settings: Settings, pageId: Int, logs: ArrayList<String>): PageAdapterModel? {
    val tiles = MApp.database?.fullTilesDao?.getTilesByParentId(pageId).orEmpty()
    logs.add("page $pageId: ${tiles.size} tiles")
    if (tiles.isEmpty()) return null
    val parent = getTileById(pageId).toAdapterModel()
    // The first page has the app's background image.
    if (pageId == 0) parent.backgroundImage = settings.firstPageBgImg
    return convertTilesToPageAdp(tiles.toMutableList(), parent)
}

/**
 * Asks the server for the app's data again (for [accessId] when given, else the selected access
 * group). While it runs the home page shows it is loading; an error shows in the header.
 */
fun loadAppData(context: Context? = null, accessId: Int? = null) {
    if (!isNetworkAvailable(context ?: MApp.applicationContext())) {
        EventBus.getDefault().post(LoadAppEvent("loadAppNetProblem"))
        disableRefreshing()
        return
    }
    AppSchema.instance.loadingHomeData = true
    GlobalScope.launch(Dispatchers.IO) {
        val ok = try {
            if (accessId != null) checkAccessGroup(getAccessList(), accessId)
            RetrofitInstance.api.getSyncData(getCheckedAccessGroup() ?: AccessGroups()).isSuccessful
        } catch (e: Exception) {
            false
        }
        AppSchema.instance.loadingHomeData = false
        stopAccessSwitchProcess()
        disableRefreshing()
        EventBus.getDefault().post(LoadAppEvent(if (ok) "reloadPage" else "loadAppNetProblem"))
    }
}

/** Downloads one pain&gain data list ([data]'s address, for its mobile) in the background. */
fun initGetPainDataWorker(data: PainApiData, profile: Profile) {
    GetDataManager(MApp.applicationContext(), data.type).load(data.url, mapOf("mobile" to data.mobile))
}
