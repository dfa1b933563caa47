/*
 * Reads and stores the profile's additional-form data in the local key-value table, and moves
 * forms to and from the server through the Retrofit API. The profile getters read fixed keys from
 * `keyValueDataDao`. `getProfileAdditionalFormValues` and `upsertKeyValueData` take the key or row
 * from the caller. Network calls return the raw `Response`, so callers check success and read the
 * body themselves. The two upload methods build multipart requests whose `UploadRequestBody`
 * reports progress to the caller's callback. They get the API through
 * `RetrofitInstance.setCallOutTime(true)` rather than `RetrofitInstance.api`.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.welvoria.school.mvvm.data.repository.formmaker

import java.io.File
import java.net.URLEncoder

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.controller.myclasses.UploadRequestBody
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.models.remote.response.fileupload.FileUploadResponse
import org.welvoria.school.mvvm.data.models.remote.response.formmaker.FormDataResponse
import org.welvoria.school.mvvm.data.repository.BaseRepository
import org.welvoria.school.mvvm.other.enums.KeyValueTable
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.v2.data.model.remote.response.comment.MediaFileResponse

import retrofit2.Response

class FormMakerRepository(db: AppDatabase) : BaseRepository(db) {

    suspend fun getProfileAdditionalInfo(): KeyValueData? {
        return db.keyValueDataDao.getKeyValueData(KeyValueTable.PROFILE_ADDITIONAL_INFO.value)
    }

    /**
     * Fetches the form's elements together with their saved data for the given form and group,
     * both sent as plain integers.
     */
    suspend fun getProfileAdditionalForm(formId: Int, groupId: Int): Response<FormDataResponse> {
        return RetrofitInstance.api.getFormElementsWithData(formId, groupId)
    }

    /**
     * Unlike the fixed-key getters, the key comes from the caller, and null is returned when no
     * row is stored under it.
     */
    suspend fun getProfileAdditionalFormValues(keyData: String): KeyValueData? {
        return db.keyValueDataDao.getKeyValueData(keyData)
    }

    suspend fun getProfileAdditionalRecordId(): KeyValueData? {
        return db.keyValueDataDao.getKeyValueData(KeyValueTable.PROFILE_ADDITIONAL_FORM_RECORD_ID.value)
    }

    suspend fun getProfileAdditionalFormStructure(): KeyValueData? {
        return db.keyValueDataDao.getKeyValueData(KeyValueTable.PROFILE_ADDITIONAL_STRUCTURE.value)
    }

    suspend fun upsertKeyValueData(keyValueData: KeyValueData) {
        db.keyValueDataDao.upsertKeyValueData(keyValueData)
    }


    /**
     * The form id goes out as a `text/plain` request body part rather than as a plain parameter.
     */
    suspend fun getFormData(formId: String): Response<FormDataResponse> {
        return RetrofitInstance.api.getFormElements(
            RequestBody.create(MediaType.parse("text/plain"), formId))
    }

    /**
     * `prevFileName` defaults to empty and is always sent as its own text part beside the new
     * file.
     */
    suspend fun sendFormFieldFile(
        file: File, fieldName: String, prevFileName: String = "",
        uploadCallback: UploadRequestBody.UploadCallback
    ): Response<FileUploadResponse> {
        // For example, field "photo" and file "a.jpg" give "FormFileData_photo_a.jpg". This name
        // is used both as the title part and, URL-encoded, as the file part's name.
        val filename = "FormFileData_" + fieldName + "_" + file.name
        val prevFileNameRequest = RequestBody.create(MediaType.parse("text/plain"), prevFileName)
        val title = RequestBody.create(MediaType.parse("text/plain"), filename)
        // Wraps the file so upload progress is reported to `uploadCallback` while the body is
        // written.
        val body = UploadRequestBody(file, "multipart/form-data", uploadCallback)
        val api = RetrofitInstance.setCallOutTime(true).api
        // `URLEncoder` encodes the name as UTF-8 form data, so a space becomes "+" and non-ASCII
        // characters become percent escapes.
        val filePart = MultipartBody.Part.createFormData(
            "file",
            URLEncoder.encode(filename, "utf-8"),
            body
        )
        return api.uploadFormFieldFile(title, prevFileNameRequest, filePart)
    }

    suspend fun sendFormAttachFile(
        filePickerData: FilePickerData, attachId: Int,
        uploadCallback: UploadRequestBody.UploadCallback
    ): Response<MediaFileResponse> {
        // No field name is included here: "doc.pdf" becomes "FormAttachFileData_doc.pdf".
        val filename = "FormAttachFileData_" + filePickerData.file.name
        // The attachment id is sent as its decimal text.
        val attachRequest = RequestBody.create(MediaType.parse("text/plain"), attachId.toString())
        val body = UploadRequestBody(filePickerData.file, "multipart/form-data", uploadCallback)
        val api = RetrofitInstance.setCallOutTime(true).api
        val filePart = MultipartBody.Part.createFormData(
            "file",
            URLEncoder.encode(filename, "utf-8"),
            body
        )
        return api.uploadFormAttachFile(attachRequest, filePart)
    }

    /**
     * Posts the field-name-to-value map for the form in one request.
     */
    suspend fun sendFormFields(formId: Int, formMapData: Map<String, String>): Response<BaseResponses> {
        return RetrofitInstance.api.saveFormData(formId, formMapData)
    }



}
