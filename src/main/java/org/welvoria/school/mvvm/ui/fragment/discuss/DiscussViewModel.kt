package org.welvoria.school.mvvm.ui.fragment.discuss

import android.app.Application
import androidx.lifecycle.MutableLiveData
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.repository.discuss.DiscussRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** Messages of one forum as the hub delivers them; deleted ones are dropped by id. */
class DiscussViewModel(app: Application, val repo: DiscussRepository) : BaseViewModel(app, repo) {
    val messages = MutableLiveData<List<DiscussComments>>(emptyList())

    fun addMessages(list: List<DiscussComments>) { messages.value = messages.value.orEmpty() + list }

    fun deleteMessage(id: Int) { messages.value = messages.value.orEmpty().filter { it.id != id } }
}
