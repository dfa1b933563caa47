package org.welvoria.school.mvvm.data.repository.profile

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** The access group and score shown on the group profile. */
class GroupRepository(db: AppDatabase) : BaseRepository(db) {

    suspend fun getSelectedAccess() = db.accessGroupsDao.getChecked()

    suspend fun getScore() = db.profileDao.getProfile()
}
