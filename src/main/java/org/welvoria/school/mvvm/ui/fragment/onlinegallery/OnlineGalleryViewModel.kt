package org.welvoria.school.mvvm.ui.fragment.onlinegallery

import android.app.Application
import androidx.lifecycle.LiveData
import org.welvoria.school.model.FullTiles
import org.welvoria.school.mvvm.data.repository.onlinegallery.OnlineGalleryRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** Gallery pages read their tile (likes, comments) from the local database. */
class OnlineGalleryViewModel(app: Application, val repo: OnlineGalleryRepository) : BaseViewModel(app, repo) {
    fun getTileInfo(serverId: Int): LiveData<FullTiles> = repo.db.fullTilesDao.getTileInfo(serverId)
}
