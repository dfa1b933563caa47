package org.welvoria.school.mvvm.data.models.remote.response.discusscomment

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/** The discussion's comments as the hub's GetMessage sends them ("data"). */
data class DiscussCommentResponse(@SerializedName("data") var comments: List<DiscussComments>? = null) : BaseResponses()
