/*
 * Declares the server calls as Retrofit suspend functions that all return Response, so a failing
 * HTTP status arrives as a value to check rather than as an exception. Fixed paths resolve against
 * getURL. In the @Url methods, an absolute address replaces that base and a relative one resolves
 * against it. The annotations decide how each argument travels: as a multipart part, a url-encoded
 * field, a converter-serialized body, a query parameter or a path segment.
 */
package org.welvoria.school.mvvm.data.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.welvoria.school.controller.core.DataParser
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.mvvm.data.models.local.rate.CallRate
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatDeletionResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatMembersResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatMessagesResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatsResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.PrivateChatCreationResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.SendChatFileResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.GroupChatCreationResponse
import org.welvoria.school.mvvm.data.models.remote.response.fileupload.FileUploadResponse
import org.welvoria.school.mvvm.data.models.remote.response.formmaker.FormDataResponse
import org.welvoria.school.mvvm.data.models.remote.response.searchselect.SearchSelectResponse
import org.welvoria.school.mvvm.data.models.remote.response.webrtc.CallRequestResponse
import org.welvoria.school.mvvm.data.models.requests.chat.CreatePrivateChatReq
import org.welvoria.school.mvvm.data.models.requests.chat.GetChat
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatFileRequest
import org.welvoria.school.mvvm.data.repository.discuss.ChatCreationResponse
import org.welvoria.school.mvvm.data.repository.discuss.ChatListCreationResponse
import org.welvoria.school.mvvm.ui.fragment.chat.ChatEntryResponse
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData
import org.welvoria.school.mvvm.ui.fragment.login.GlobalDataResponse
import org.welvoria.school.mvvm.ui.fragment.login.GlobalSyncBaseResponse
import org.welvoria.school.mvvm.ui.fragment.login.LoginCodeResponse
import org.welvoria.school.mvvm.ui.fragment.login.LoginResponse
import org.welvoria.school.mvvm.ui.fragment.login.SyncBaseResponse
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.response.MemberSearchResponse
import org.welvoria.school.v2.data.model.remote.response.comment.MediaFileResponse
import retrofit2.Response
import retrofit2.http.*

/** Base address of RetrofitInstance: the school server that DataParser names. */
fun getURL(): String = DataParser.instance.getBaseUrl()

/**
 * The school server's API (RetrofitInstance.api). The user is named by the token headers that
 * AuthInterceptor adds to every call.
 */
interface AppOnAPI {
    // login (WelcomeRepository)
    @POST("api/Login/SendCode")
    suspend fun login(): Response<LoginResponse>

    // Each @Part RequestBody becomes one form-data part; a part whose argument is null (first
    // name, last name or birth date) is left out of the request.
    @Multipart
    @POST("api/Login/ConfirmCode")
    suspend fun confirmLoginCode(
        @Part("verifyCode") verifyCode: RequestBody,
        @Part("firstName") firstName: RequestBody?,
        @Part("lastName") lastName: RequestBody?,
        @Part("birthDate") birthDate: RequestBody?
    ): Response<LoginCodeResponse>

    // AccessGroups is serialized by the converter as the request body.
    @POST("api/Login/Sync")
    suspend fun getSyncData(@Body accessGroups: AccessGroups): Response<SyncBaseResponse>

    @GET("api/Login/GlobalSync")
    suspend fun globalSyncApi(): Response<GlobalSyncBaseResponse>

    @GET("api/User/GlobalData")
    suspend fun getGlobalData(): Response<GlobalDataResponse>

    // Posts appId and mobile as two multipart parts.
    @POST("api/User/DeviceId")
    @Multipart
    suspend fun getDeviceId(@Part("appId") appId: RequestBody, @Part("mobile") mobile: RequestBody): Response<BaseResponses>

    // forms
    @Multipart
    @POST("api/Form/Elements")
    suspend fun getFormElements(@Part("formId") formId: RequestBody): Response<FormDataResponse>

    // Both ids go into the path, so the form and the group are named in the address.
    @GET("api/Form/ElementsWithData/{formId}/{groupId}")
    suspend fun getFormElementsWithData(@Path("formId") formId: Int, @Path("groupId") groupId: Int): Response<FormDataResponse>

    // prevFileName is a separate text part beside the file, which carries its own name and content
    // type in the MultipartBody.Part.
    @Multipart
    @POST("api/Form/UploadFieldFile")
    suspend fun uploadFormFieldFile(@Part("title") title: RequestBody, @Part("prevFileName") prevFileName: RequestBody, @Part file: MultipartBody.Part): Response<FileUploadResponse>

    // Answers with a MediaFileResponse, unlike the field upload above.
    @Multipart
    @POST("api/Form/UploadAttachFile")
    suspend fun uploadFormAttachFile(@Part("attachId") attachId: RequestBody, @Part file: MultipartBody.Part): Response<MediaFileResponse>

    // Every map entry becomes one url-encoded key=value field of the body.
    @FormUrlEncoded
    @POST("api/Form/SaveData/{formId}")
    suspend fun saveFormData(@Path("formId") formId: Int, @FieldMap data: Map<String, String>): Response<BaseResponses>

    // Overload of saveFormData: the same path with groupId added as a query parameter, and the
    // reply parsed as FormDataResponse.
    @FormUrlEncoded
    @POST("api/Form/SaveData/{formId}")
    suspend fun saveFormData(@Path("formId") formId: Int, @Query("groupId") groupId: Int, @FieldMap data: Map<String, String>): Response<FormDataResponse>

    // fieldId and query each go as a text part; the reply is a SearchSelectResponse.
    @Multipart
    @POST("api/Form/SearchSelect")
    suspend fun searchSelectData(@Part("fieldId") fieldId: RequestBody, @Part("query") query: RequestBody): Response<SearchSelectResponse>

    // The Int argument fills {provinceId}; the reply is kept as raw JSON.
    @GET("api/Form/Cities/{provinceId}")
    suspend fun searchSelectData(@Path("provinceId") fieldId: Int): Response<JsonElement>

    // formId fills the path, while appId and tileId go in the query string; the parsed body may be
    // null.
    @GET("api/Form/Info/{formId}")
    suspend fun getFormInfo(@Path("formId") formId: Int, @Query("appId") appId: Int, @Query("tileId") tileId: Int): Response<JsonElement?>

    // dynamic addresses handed out by the server (templates, sliders, text links, requests)
    @GET
    suspend fun callDynamicApi(@Url url: String, @Query("page") page: Int?): Response<JsonElement>

    // Posts with no body to the address it is given; the reply is kept as raw JSON.
    @POST
    suspend fun postDynamicApi(@Url url: String): Response<JsonElement>

    // Reads the reply as text rather than JSON.
    @GET
    suspend fun callTextLinkApi(@Url url: String): Response<String>

    // Posts the map as url-encoded fields to the address it is given.
    @FormUrlEncoded
    @POST
    suspend fun sendDynamicPostApi(@Url url: String, @FieldMap data: Map<String, String>): Response<JsonObject>

    // Sends each map entry as a query parameter of a GET to the address it is given.
    @GET
    suspend fun sendDynamicGetApi(@Url url: String, @QueryMap data: Map<String, String>): Response<JsonObject>

    // likes, exams, notifications
    @Multipart
    @POST("api/Tile/Like")
    suspend fun setLike(@Part("id") id: RequestBody, @Part("liked") liked: RequestBody): Response<BaseResponses>

    // serverId, comment and rate each go as a text part.
    @Multipart
    @POST("api/Rate/Set")
    suspend fun setRate(@Part("serverId") serverId: RequestBody, @Part("comment") comment: RequestBody, @Part("rate") rate: RequestBody): Response<BaseResponses>

    // CallRate goes as the request body.
    @POST("api/Call/Rate")
    suspend fun setCallRate(@Body callRate: CallRate): Response<BaseResponses>

    // The exam comes back as a raw JsonObject for the caller to parse.
    @Multipart
    @POST("api/Exam/Get")
    suspend fun getExam(@Part("examId") examId: RequestBody): Response<JsonObject>

    // The map is serialized as the body, one key per entry.
    @POST("api/Notification/Received")
    suspend fun receiveNotification(@Body data: Map<String, String>): Response<BaseResponses>

    // The body has the same shape as in receiveNotification.
    @POST("api/Notification/Installed")
    suspend fun installed(@Body data: Map<String, String>): Response<BaseResponses>

    // calls
    @FormUrlEncoded
    @POST("api/Call/Request")
    suspend fun sendCallRequest(@Field("receiverId") receiverId: Int): Response<CallRequestResponse>

    // Both flags and roomName go as form fields; the Booleans are written as true or false.
    @FormUrlEncoded
    @POST("api/Call/Response")
    suspend fun sendCallResponse(@Field("isReject") isReject: Boolean, @Field("isEndCall") isEndCall: Boolean, @Field("roomName") roomName: String): Response<BaseResponses>

    // Only roomName is sent.
    @FormUrlEncoded
    @POST("api/Call/Delivery")
    suspend fun sendCallDelivery(@Field("roomName") roomName: String): Response<BaseResponses>

    // chats and members
    @POST("api/Chat/GetChats")
    suspend fun getRemoteChats(@Body entries: List<GetChat>): Response<ChatsResponse>

    // The search text is a single part.
    @Multipart
    @POST("api/Member/Search")
    suspend fun searchMember(@Part("text") text: RequestBody): Response<MemberSearchResponse>

    // membersId is one part holding the whole list, converted as a single value.
    @Multipart
    @POST("api/Chat/Create")
    suspend fun createChat(@Part("title") title: RequestBody, @Part("membersId") membersId: ArrayList<Int>): Response<ChatCreationResponse>

    // Creates a chat from a mobile number alone, answered like createChat.
    @Multipart
    @POST("api/Chat/CreateByMobile")
    suspend fun createMobileChat(@Part("mobile") mobile: RequestBody): Response<ChatCreationResponse>

    // The list is serialized by the converter as the body.
    @POST("api/Chat/CreateList")
    suspend fun createChatList(@Body data: List<CreatePrivateChatReq>): Response<ChatListCreationResponse>

    @GET("api/Chat/GetAll")
    suspend fun getChats(): Response<ChatEntryResponse>

    // GroupChatEventData goes as the body.
    @POST("api/Chat/CreateGroup")
    suspend fun createGroupChat(@Body eventData: GroupChatEventData): Response<GroupChatCreationResponse>

    // Same path, body and reply type as createGroupChat.
    @POST("api/Chat/CreateGroup")
    suspend fun createMGroupChat(@Body eventData: GroupChatEventData): Response<GroupChatCreationResponse>

    // GetChatMessage goes as the body.
    @POST("api/Chat/Messages")
    suspend fun getChatMessages(@Body getChatMessage: GetChatMessage): Response<ChatMessagesResponse>

    // chatId fills the path.
    @GET("api/Chat/Members/{chatId}")
    suspend fun getChatMembers(@Path("chatId") chatId: Int): Response<ChatMembersResponse>

    // user is one text part.
    @Multipart
    @POST("api/Chat/CreatePrivate")
    suspend fun createPrivateChat(@Part("user") user: RequestBody): Response<PrivateChatCreationResponse>

    // Only the file part is sent; the reply is a FileUploadResponse, as with form field uploads.
    @Multipart
    @POST("api/Chat/UploadFile")
    suspend fun uploadChatFile(@Part file: MultipartBody.Part): Response<FileUploadResponse>

    @POST("api/Chat/SendFile")
    suspend fun sendChatFile(@Body sendChatFileRequest: SendChatFileRequest): Response<SendChatFileResponse>

    // The ids go as one serialized body, so several chats are deleted in one call.
    @POST("api/Chat/Delete")
    suspend fun deleteChatBox(@Body ids: List<Int>): Response<ChatDeletionResponse>
}
