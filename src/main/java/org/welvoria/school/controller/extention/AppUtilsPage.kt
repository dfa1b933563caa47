package org.welvoria.school.controller.extention

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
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
import org.welvoria.school.mvvm.util.Zip.IZipCallback
import org.welvoria.school.mvvm.util.Zip.ZipManager

/** A stored tile in the form the page adapters show. */
private fun FullTiles.toAdapterModel(): TileAdapterModel =
    Gson().fromJson(Gson().toJson(this), TileAdapterModel::class.java).also { it.toolbarFontColor = barFontColor }

/**
 * Lays [tiles] out as a page: tiles go side by side in one row until their widths (percent; 0 is a
 * full row) pass 100. A tile whose parent is in [tiles] is that parent's child (its childs, which
 * the sliders, scrolls, footers and flash cards show), not a tile of the page. The page takes
 * [tile]'s background.
 */
fun convertTilesToPageAdp(tiles: MutableList<FullTiles>, tile: TileAdapterModel): PageAdapterModel {
    val page = PageAdapterModel()
    page.backgroundColor = tile.barColor
    page.backgroundImage = tile.backgroundImage
    val ids = tiles.map { it.serverId }.toSet()
    var row = RowAdapterModel()
    var width = 0
    for (item in tiles.filter { it.parentId !in ids }.sortedBy { it.order }) {
        val itemWidth = if (item.percentWidth in 1..100) item.percentWidth else 100
        if (row.items.isNotEmpty() && width + itemWidth > 100) {
            page.rows.add(row)
            row = RowAdapterModel()
            width = 0
        }
        row.items.add(item.toAdapterModel().also { model ->
            model.childs.addAll(tiles.filter { it.parentId == item.serverId }.sortedBy { it.order }.map { it.toAdapterModel() })
        })
        width += itemWidth
    }
    if (row.items.isNotEmpty()) page.rows.add(row)
    return page
}

/** The page [pageId] built from the stored tiles and their children; null when it has none. Steps go to [logs]. */
suspend fun initConvertTiles(settings: Settings, pageId: Int, logs: ArrayList<String>): PageAdapterModel? {
    val dao = MApp.database?.fullTilesDao ?: return null
    val tiles = dao.getTilesByParentId(pageId)
    logs.add("page $pageId: ${tiles.size} tiles")
    if (tiles.isEmpty()) return null
    val parent = getTileById(pageId).toAdapterModel()
    // The first page has no tile of its own: it has the app's colour and background image.
    if (pageId == 0) {
        parent.barColor = settings.barColor
        parent.backgroundImage = settings.firstPageBgImg
    }
    return convertTilesToPageAdp((tiles + tiles.flatMap { dao.getTilesByParentId(it.serverId) }).toMutableList(), parent)
}

/**
 * Asks the server for the app's data again (for [accessId] when given, else the selected access
 * group) and downloads its data archive as the login does (WelcomeActivity.getZip), then rewrites
 * the stored tiles from it. While it runs the home page shows it is loading; an error shows in the
 * header.
 */
fun loadAppData(context: Context? = null, accessId: Int? = null) {
    if (!isNetworkAvailable(context ?: MApp.applicationContext())) {
        EventBus.getDefault().post(LoadAppEvent("loadAppNetProblem"))
        disableRefreshing()
        return
    }
    AppSchema.instance.loadingHomeData = true
    GlobalScope.launch(Dispatchers.IO) {
        val sync = try {
            if (accessId != null) checkAccessGroup(getAccessList(), accessId)
            RetrofitInstance.api.getSyncData(getCheckedAccessGroup() ?: AccessGroups()).body()?.jsonData
        } catch (e: Exception) {
            null
        }
        val fileName = sync?.get("fileName")?.asString?.replace(".zip", "")
            ?: return@launch MApp.applicationContext().runOnUiThread(UpdateDbErrorLambda)
        val obbDir = MApp.applicationContext().obbDir.toString()
        File(obbDir, "$fileName.zip").delete()
        PRDownloader.download("${ApiService.baseUrl}api/download/GetBaseData/${fileName}_Small.zip", obbDir, "$fileName.zip")
            .build().start(object : OnDownloadListener {
                override fun onDownloadComplete() = updateDbProcess("$obbDir/$fileName.zip", "$obbDir/CpData/")

                override fun onError(error: Error?) = MApp.applicationContext().runOnUiThread(UpdateDbErrorLambda)
            })
    }
}

/** Unzips the data archive [zipFile] into [extractPath] and runs its files on the database in place of the stored tiles. */
private fun updateDbProcess(zipFile: String, extractPath: String) {
    File(extractPath).deleteRecursively()
    ZipManager.unzip(zipFile, extractPath, MApp.dataParser.getAppKey(), object : IZipCallback {
        override fun onStart() {}

        override fun onProgress(percentage: Int) {}

        override fun onFinish(success: Boolean) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    if (!success) throw IllegalStateException("the data archive does not unzip")
                    val database = MApp.database!!
                    deleteTilesAndTemplates(database.fullTilesDao, database.templateBuilderDao)
                    File(extractPath).listFiles()?.forEach { MApp.executeExternalDbCommands(it.path, extractPath) }
                    AppSchema.instance.insertTileFilesToDB = false
                    AppSchema.instance.loadingHomeData = false
                    Handler(Looper.getMainLooper()).post {
                        (AppSchema.instance.waitingDialog as? Dialog)?.dismiss()
                        AppSchema.instance.waitingDialog = null
                    }
                    disableRefreshing()
                    MApp.applicationContext().runOnUiThread(UpdateDbHeaderTitleLambda)
                    EventBus.getDefault().post(LoadAppEvent("reloadPage"))
                } catch (e: Exception) {
                    MApp.applicationContext().runOnUiThread(UpdateDbErrorLambda)
                }
            }
        }
    })
}

/** Downloads one pain&gain data list ([data]'s address, for its mobile) in the background. */
fun initGetPainDataWorker(data: PainApiData, profile: Profile) {
    GetDataManager(MApp.applicationContext(), data.type).load(data.url, mapOf("mobile" to data.mobile))
}
