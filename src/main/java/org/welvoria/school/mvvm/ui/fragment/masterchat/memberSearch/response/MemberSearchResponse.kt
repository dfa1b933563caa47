/*
 * Wraps a member search reply. Gson maps the JSON "data" field to members, which stays null when
 * that field is absent.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.response

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch

data class MemberSearchResponse(@SerializedName("data") var members: List<MembersSearch>? = null) : BaseResponses()
