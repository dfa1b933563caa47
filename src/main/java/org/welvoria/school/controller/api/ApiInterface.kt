/*
 * Declares the Retrofit endpoints of the Call-based client. Each method returns a Call that the
 * caller enqueues or executes against ApiService's base URL. Multipart methods send each value as
 * a named RequestBody part. FormUrlEncoded methods send a map of fields. Methods with @Url replace
 * the relative path with an address supplied at call time. Auth always travels in the header map,
 * never in a part.
 */
package org.welvoria.school.controller.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.welvoria.school.model.SetFireBaseIdOutputModel
import retrofit2.Call
import retrofit2.http.*

/**
 * The old Call-based API (ApiService.apiInterface). userToken/token are the auth headers from
 * Utils.getuserToken; the *DynamicUrl variants post to an address the server handed out.
 */
interface ApiInterface {
    @Multipart
    @POST("api/User/SetFireBaseId")
    fun sendFireBaseId(@HeaderMap userToken: Map<String, String>, @Part("token") token: RequestBody): Call<SetFireBaseIdOutputModel>

    @Multipart
    @POST("api/Content/Buy")
    fun buyContent(@HeaderMap userToken: Map<String, String>, @Part("tileId") tileId: RequestBody): Call<JsonObject>

    // The formId value is placed into the path, and each map entry becomes one form field, so one
    // method serves every form.
    @FormUrlEncoded
    @POST("api/Form/Save/{formId}")
    fun saveFormData(@HeaderMap token: Map<String, String>, @Path("formId") formId: Int, @FieldMap fields: Map<String, String>): Call<JsonObject>

    // Same field encoding as saveFormData, but sent for an existing record identified by transid
    // in the path.
    @FormUrlEncoded
    @POST("api/Form/Update/{id}")
    fun updateFormData(@HeaderMap token: Map<String, String>, @Path("id") transid: Int, @FieldMap fields: Map<String, String>): Call<JsonObject>

    @GET("api/Data/Get")
    fun getData(@HeaderMap userToken: Map<String, String>, @Query("method") method: String): Call<JsonObject>

    // Sends no auth headers: the caller's full URL gets the map's pairs as query parameters, and
    // the body is parsed as a JSON array, not an object.
    @GET
    fun getPainData(@Url url: String, @QueryMap query: Map<String, String>): Call<JsonArray>

    @Multipart
    @POST("api/Bookmark/Set")
    fun setBookMark(@HeaderMap userToken: Map<String, String>, @Part("pageId") pageId: RequestBody, @Part("state") state: RequestBody): Call<ResponseBody>

    @Multipart
    @POST("api/Rate/Set")
    fun setRate(@HeaderMap userToken: Map<String, String>, @Part("serverId") serverId: RequestBody, @Part("comment") comment: RequestBody, @Part("rate") rate: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/Profile/Edit")
    fun editProfile(@HeaderMap userToken: Map<String, String>, @Part("fname") fname: RequestBody, @Part("lname") lname: RequestBody, @Part pic: MultipartBody.Part): Call<JsonObject>

    // Same endpoint as editProfile, but without the pic part, so names can change without
    // uploading a picture.
    @Multipart
    @POST("api/Profile/Edit")
    fun editProfileNoImage(@HeaderMap userToken: Map<String, String>, @Part("fname") fname: RequestBody, @Part("lname") lname: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/File/Upload")
    fun uploadFile(@HeaderMap userToken: Map<String, String>, @Part file: MultipartBody.Part, @Part("identifier") identifier: RequestBody): Call<JsonObject>

    // Identical to uploadFile, except that @Url replaces the relative path with the address passed
    // in.
    @Multipart
    @POST
    fun uploadFileDynamicUrl(@Url url: String, @HeaderMap userToken: Map<String, String>, @Part file: MultipartBody.Part, @Part("identifier") identifier: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/Feedback/Send")
    fun sendFeedBack(@HeaderMap userToken: Map<String, String>, @Part("comment") comment: RequestBody, @Part("tileId") tileId: RequestBody): Call<JsonObject>

    // queryParams is sent as one more multipart part, not as a URL query string.
    @Multipart
    @POST
    fun sendFeedBackDynamicUrl(@Url url: String, @HeaderMap userToken: Map<String, String>, @Part("comment") comment: RequestBody, @Part("tileId") tileId: RequestBody, @Part("queryParams") queryParams: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/Exam/SendAnswers")
    fun sendAnswers(@HeaderMap userToken: Map<String, String>, @Part("answers") answersToStr: RequestBody, @Part("appuserExamId") appuserExamIdRequestBody: RequestBody): Call<JsonObject>

    // The header map comes before the @Url argument here, unlike the other dynamic-URL methods.
    // Callers must pass arguments in this order.
    @Multipart
    @POST
    fun sendAnswersDynamicUrl(@HeaderMap userToken: Map<String, String>, @Url url: String, @Part("answers") answersToStr: RequestBody, @Part("appuserExamId") appuserExamIdRequestBody: RequestBody, @Part("queryParams") queryParams: RequestBody): Call<JsonObject>
}
