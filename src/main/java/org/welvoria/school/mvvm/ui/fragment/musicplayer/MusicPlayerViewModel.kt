/*
 * Backs the music player screen by delegating to MusicPlayerRepository. Tile and external-file
 * reads come back as LiveData. Likes, inserts, tile fetches and sharing run as coroutines in
 * viewModelScope, so they are cancelled when the ViewModel is cleared. The plain mutable fields
 * hold the current track and link for callers to set and read.
 */
package org.welvoria.school.mvvm.ui.fragment.musicplayer

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.exfile.ExFileInfo
import org.welvoria.school.model.signalr.SignalRExFileData
import org.welvoria.school.mvvm.data.repository.musicplayer.MusicPlayerRepository
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.base.BaseViewModel

class MusicPlayerViewModel(
    app: Application,
    val repo: MusicPlayerRepository
) : BaseViewModel(app) {

    var exFileInfo: ExFileInfo? = null
    var shareLink: String? = null
    var tileId = 0
    var musicUrl = ""
    var audioName = ""

    var tileInfo = MutableLiveData<FullTiles>()
    fun getTileInfo(serverId: Int): LiveData<FullTiles> = repo.getTileInfo(serverId)
    /**
     * Returns nothing directly; the fetched tile reaches observers through tileInfo, and postValue
     * allows the update from any thread.
     */
    fun getTile(serverId: Int): Job = viewModelScope.launch {
        tileInfo.postValue(repo.getTile(serverId))
    }

    fun invokeGetExFileInfo(data: SignalRExFileData) = repo.invokeGetExFileInfo(data)
    fun getExFileInfo(link: String): LiveData<ExFileInfo> = repo.getExFileInfo(link)
    fun setLike(id: Int, liked: Boolean): Job = viewModelScope.launch {
        repo.setLike(id, liked)
    }

    fun insertExFileInfoData(exFileInfo: ExFileInfo): Job = viewModelScope.launch {
        repo.insertExFileInfoDataCoroutine(exFileInfo)
    }

    fun setExLike(link: String): Job = viewModelScope.launch {
        repo.setExLike(link)
    }

    // Builds the share text from the settings' share type and hands it to the repository.
    fun executeShareLink(context: Context, shareLink: String): Job = viewModelScope.launch {
        val settings = repo.getSettings()
        // When the repository has no settings, nothing is shared.
        if (settings != null) {
            // Text starts empty, so a null shareText still leaves a leading newline; for example,
            // type 0 with link "x" gives "\nx".
            var text = ""
            settings.shareText?.let { text = "$it" }
            // Any share type other than 0, 1 or 2 shares the bare share text with no link
            // appended.
            when (settings.shareType) {
                0 -> text = "$text\n$shareLink"
                // Type 1 appends a latest-version download URL built from the file host and this
                // app's id instead of the given link.
                1 -> text =
                    "$text\n${ApiService.getFile()}/api/download/GetLastVersion/${AppSchema.instance.appId}"
                2 -> text = "$text\n${settings.shareLink}"
            }
            repo.executeShareLink(context, text)
        }
    }

}
