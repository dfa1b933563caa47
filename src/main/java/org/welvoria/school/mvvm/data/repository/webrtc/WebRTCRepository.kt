/*
 * Gives a call screen the locally stored user profile and two API calls: one asks for a room to
 * call a receiver, and the other reports reject or end-call flags for a named room.
 */
package org.welvoria.school.mvvm.data.repository.webrtc

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.models.remote.response.webrtc.CallRequestResponse
import org.welvoria.school.mvvm.data.repository.BaseRepository
import retrofit2.Response

class WebRTCRepository(db: AppDatabase) : BaseRepository(db) {
    /**
     * The !! throws if no profile is stored, so a profile must be saved before this is called.
     */
    suspend fun getUserInfo(): Profile = db.profileDao.getProfile()!!

    suspend fun getRoom(receiverId: Int): Response<CallRequestResponse> =
        RetrofitInstance.api.sendCallRequest(receiverId)

    suspend fun sendCallResponse(
        isReject: Boolean,
        isEndCall: Boolean,
        roomName: String
    ): Response<BaseResponses> =
        RetrofitInstance.api.sendCallResponse(
            isReject,
            isEndCall,
            roomName
        )

}
