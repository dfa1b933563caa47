/*
 * Supplies the profile screen. The additional profile form's elements, with a record's data, and
 * its save go to the server. The record id, form data, info and form structure are read from the
 * key-value table, under fixed keys or a key the caller gives. Access groups and the profile row
 * come from their own DAOs.
 */
package org.welvoria.school.mvvm.data.repository.profile

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.db.profile.ProfileSettings
import org.welvoria.school.mvvm.data.repository.BaseRepository
import org.welvoria.school.mvvm.other.enums.KeyValueTable

/** The profile screen: the additional profile form (server) and what is kept of it locally. */
class ProfileRepository(db: AppDatabase) : BaseRepository(db) {

    suspend fun getProfileAdditionalForm(formId: Int, recordId: Int) = RetrofitInstance.api.getFormElementsWithData(formId, recordId)

    /**
     * groupId goes to saveFormData as a second id beside formId; HomeRepository's roulette save
     * uses the two-argument form.
     */
    suspend fun sendProfileAdditionalForm(formId: Int, groupId: Int, formMapData: Map<String, String>) =
        RetrofitInstance.api.saveFormData(formId, groupId, formMapData)

    suspend fun getProfileAdditionalRecordId() = db.keyValueDataDao.getKeyValueData(KeyValueTable.PROFILE_ADDITIONAL_FORM_RECORD_ID.value)

    suspend fun getProfileAdditionalFormData() = db.keyValueDataDao.getKeyValueData(KeyValueTable.PROFILE_ADDITIONAL_DATA.value)

    suspend fun getProfileAdditionalInfo() = db.keyValueDataDao.getKeyValueData(KeyValueTable.PROFILE_ADDITIONAL_INFO.value)

    /**
     * Unlike the three getters above, the key here is chosen by the caller.
     */
    suspend fun getProfileAdditionalFormStructure(key: String) = db.keyValueDataDao.getKeyValueData(key)

    suspend fun upsertKeyValueData(keyValueData: KeyValueData) = db.keyValueDataDao.upsertKeyValueData(keyValueData)

    suspend fun upsertProfileSettings(profileSettings: ProfileSettings) = db.profileDao.upsertProfileSettings(profileSettings)

    suspend fun getAccessGroups() = db.accessGroupsDao.getAll()

    suspend fun getSelectedAccess() = db.accessGroupsDao.getChecked()

    /**
     * Returns the whole profile row, not only its score.
     */
    suspend fun getScore() = db.profileDao.getProfile()
}
