package org.welvoria.school.mvvm.ui.fragment.login

import org.welvoria.school.model.AccessGroups
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/** Answer to a login request: result 1 = known user, 2 = new user to register. */
data class LoginResponse(var accessGroups: List<AccessGroups>? = null) : BaseResponses()
