package org.welvoria.school.mvvm.ui.fragment.comment

import android.app.Application
import androidx.lifecycle.MutableLiveData
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.repository.comment.CommentRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** Comments of one tile as the hub sends them: the whole list first, then new ones. */
class CommentViewModel(app: Application, val repo: CommentRepository) : BaseViewModel(app, repo) {
    val comments = MutableLiveData<List<DiscussComments>>(emptyList())

    fun setComments(list: List<DiscussComments>) { comments.value = list }

    fun addComments(list: List<DiscussComments>) { comments.value = comments.value.orEmpty() + list }
}
