package org.welvoria.school.mvvm.ui.fragment.chat

import android.app.Application
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** View model over the older chat list's repository; only the base settings are used. */
class ChatsViewModel(app: Application, val repo: ChatRepository) : BaseViewModel(app, repo)
