/*
 * Serves a music player screen with tile and external-file data from the local database. It sends
 * like changes and file-info requests over REST or the SignalR socket. `getTileInfo` and
 * `getExFileInfo` return LiveData, so observers see the rows that `setLike`, `setExLike` and
 * `insertExFileInfoDataCoroutine` write. Settings lookup and sharing are thin pass-throughs.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.welvoria.school.mvvm.data.repository.musicplayer

import android.content.Context

import androidx.lifecycle.LiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.RequestBody

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.controller.extention.shareLink
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.exfile.ExFileInfo
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.model.signalr.SignalRExFileData
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.settings.Settings

class MusicPlayerRepository( val db: AppDatabase,) {

    /**
     * Because this is LiveData, it emits again after `setLike` updates the same row.
     */
    fun getTileInfo(serverId: Int): LiveData<FullTiles> = db.fullTilesDao.getTileInfo(serverId)

    suspend fun getTile(serverId: Int): FullTiles {
        return db.fullTilesDao.getTile(serverId)
    }

    fun invokeGetExFileInfo(data: SignalRExFileData)
    {
        // Uses the application context, so no screen context is held. Nothing is returned here,
        // and any reply from the socket is not handled in this method.
        val signalRService = SignalRWebSocket.instance(MApp.applicationContext())
        val method = SignalMethods.GET_EX_FILE_INFO.value
        signalRService.invokeMethod(method, data)
    }
    fun getExFileInfo(link: String): LiveData<ExFileInfo> {
        return db.exFileInfoDao.findFileInfo(link)
    }

    suspend fun insertExFileInfoDataCoroutine(exFileInfo: ExFileInfo) {
        db.exFileInfoDao.insertOrUpdate(exFileInfo)
    }
    /**
     * `liked` is the state before the tap. With true and a count of 5, the row becomes not liked
     * with 4. With false and 0, it becomes liked with 1.
     */
    suspend fun setLike(id: Int, liked: Boolean) {
        val dao = db.fullTilesDao
        val fullTiles = dao.getTile(id)
        fullTiles.liked = !liked
        if (liked) {
            fullTiles.likeCount = fullTiles.likeCount - 1
        } else {
            fullTiles.likeCount = fullTiles.likeCount + 1
        }
        // Keeps the count from going below zero, so liked=true with a stored 0 stays at 0.
        if (fullTiles.likeCount < 0) fullTiles.likeCount = 0
        // The local row is saved before the request is sent, and the value returned by
        // `api.setLike` is not inspected.
        dao.updateTileInfo(fullTiles)
        val idRequest = RequestBody.create(MediaType.parse("text/plain"), id.toString())
        // Sends the new liked state as "true" or "false".
        val likedRequest = RequestBody.create(MediaType.parse("text/plain"), fullTiles.liked.toString())
        val api = RetrofitInstance.api
        api.setLike(idRequest, likedRequest)
    }

    suspend fun setExLike(link: String){
        val signalRService = SignalRWebSocket.instance(MApp.applicationContext())
        val method = SignalMethods.SET_EX_FILE_LIKE.value
        // The socket is told about the like before the local row is changed, with the link as the
        // only argument.
        signalRService.invokeMethod(method, link)
        withContext(Dispatchers.IO){
            val exFileInfo = db.exFileInfoDao.getExFileInfoByLink(link)
            if (exFileInfo != null){
                // Every field read here uses `!!`, so a null field throws. For example, liked with
                // 3 becomes not liked with 2.
                var newVal = if (exFileInfo.isLiked!!) exFileInfo.likeCount!! - 1 else exFileInfo.likeCount!! + 1
                if (newVal < 0) newVal = 0
                // Comment and viewed counts are written back unchanged; only the like count and
                // flag change.
                db.exFileInfoDao.updateExFileInfoByLink(
                    exFileInfo.commentCount!!,
                    exFileInfo.viewedCount!!, newVal, !exFileInfo.isLiked!!, link)
            }
        }
    }


    suspend fun getSettings(): Settings? {
        return db.appDao.getSettings()
    }


    /**
     * Delegates to the `shareLink` extension with the caller's context.
     */
    fun executeShareLink(context: Context, shareTxt: String) {
        shareLink(context, shareTxt)
    }


}
