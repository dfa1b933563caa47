package org.welvoria.school.mvvm.ui.fragment.invitation

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** Repository of the invitation sheet; it reads only the base settings. */
class InvitationRepository(db: AppDatabase) : BaseRepository(db)
