/*
 * Holds the feedback screen's tile, the per-type attachment switches and the list of attached
 * files. The list is exposed as LiveData and changed only by posting a new list built from the
 * current one.
 */
package org.welvoria.school.v2.ui.feedback

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.v2.data.repository.FeedbackRepository
import java.io.File

/** State of the feedback screen: the tile it was opened from and the files to send with it. */
class FeedbackViewModel(app: Application, val repo: FeedbackRepository) : BaseViewModel(app) {

    var tile: TileAdapterModel? = null
    var allowSendPhoto = true
    var allowSendVideo = true
    var allowSendFile = true
    var allowSendVoice = true

    private val _files = MutableLiveData<List<File>>(emptyList())
    val files: LiveData<List<File>> = _files

    fun postFile(file: File) = postFiles(listOf(file))

    fun postFiles(list: List<File>) {
        // Appends to the current list; the same file can be added more than once.
        _files.postValue(_files.value.orEmpty() + list)
    }

    fun removeFile(file: File, position: Int) {
        val list = _files.value.orEmpty().toMutableList()
        // Removes at the given position only if that slot still holds the file. Otherwise it
        // removes the first equal file. If the file is absent the list is reposted unchanged.
        if (position in list.indices && list[position] == file) list.removeAt(position) else list.remove(file)
        _files.postValue(list)
    }
}
