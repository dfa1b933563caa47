/*
 * Loads form definitions through FormMakerRepository and keeps what the user enters in maps keyed
 * by field name: plain values, picked files, select values and previous file names. Field files
 * are uploaded one per call of sendFormFieldFile, and a video under the size limit is compressed
 * before upload. When compression ends, the field name is posted on compressFileCompleteTrigger so
 * the caller can call again, and the same call then uploads the file. Attachments are uploaded one
 * per call of sendFormAttachFiles, which drops each uploaded item from attachFilePickerList.
 * sendFormFields then submits the final string map for formId. Each result reaches the UI as a
 * Resource of Loading, Success or Error posted to a LiveData.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker

import android.app.Application
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.launch
import org.welvoria.school.controller.myclasses.UploadRequestBody
import org.welvoria.school.controller.utils.getFileTypeFromName
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.mvvm.data.models.constants.getDownloadTempFolderPath
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerData
import org.welvoria.school.mvvm.data.models.local.profile.ProfileAdditional
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.models.remote.response.formmaker.FormDataResponse
import org.welvoria.school.mvvm.data.repository.formmaker.FormMakerRepository
import org.welvoria.school.mvvm.other.enums.KeyValueTable
import org.welvoria.school.mvvm.other.enums.ProcessStatus
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickType
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.FormElement
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.videoCompressor.VideoCompress
import retrofit2.Response

class FormMakerViewModel(
    app: Application,
    formMakerRepository: FormMakerRepository
): BaseViewModel(app,formMakerRepository) {

    /**
     * Holds the same repository instance that is passed to BaseViewModel, so every call in this
     * class goes through it.
     */
    var formMakerRepository: FormMakerRepository = formMakerRepository

    /**
     * Form id used by sendFormFields; it stays 0 until a caller sets it.
     */
    var formId = 0

    var attachId = 0

    var formDataResponse: MutableLiveData<Resource<FormDataResponse>> = MutableLiveData()

    /**
     * Besides user input, sendFormFieldFile writes upload state here: "loading" while sending,
     * then the server file name on success or "failed" on error.
     */
    var fieldNameValue: MutableMap<String, Any?> = HashMap()

    /**
     * Files still waiting to upload; an entry is removed once its upload succeeds, so an empty map
     * means there is nothing left to send.
     */
    var fieldFileValue: MutableMap<String, FilePickerData?> = HashMap()

    var fieldSelectValue: MutableMap<String, String?> = HashMap()

    /**
     * sendFormFieldFile looks values up under fieldName + "_prevFileName", so setFieldPrevFileName
     * must be given that suffixed key for the name to be sent.
     */
    var fieldFilePrevFileNameValue: MutableMap<String, String?> = HashMap()

    var formElements: MutableMap<String, FormElement> = HashMap()

    var formElementViews: MutableMap<String, View> = HashMap()

    var formElementValidationMap: MutableMap<String, FormElement> = HashMap()

    var fieldNameValueErrors: MutableMap<String, Boolean?> = HashMap()

    var attachFilePickerList: MutableLiveData<List<FilePickerData>> = MutableLiveData()

    var sendFormFileStatus: MutableLiveData<Resource<Pair<String,String?>>> = MutableLiveData()

    var sendFormAttachStatus: MutableLiveData<Resource<FilePickerData>> = MutableLiveData()

    var sendFormFieldsResponse: MutableLiveData<Resource<BaseResponses>> = MutableLiveData()

    /**
     * A missing entry means compression never started for that field; compressFile puts a fresh
     * LiveData here each time it runs.
     */
    var compressFileStatus: MutableMap<String, MutableLiveData<ProcessStatus?>?> = HashMap()

    /**
     * Posts the field name when compression ends, whether it succeeded or failed, so the caller
     * knows to call sendFormFieldFile again.
     */
    var compressFileCompleteTrigger: MutableLiveData<String> = MutableLiveData()

    var formEnable : Boolean = true

    /**
     * This class only posts to existing entries and never creates them, so a caller must add a
     * MutableLiveData for a field to get progress. compressProgress below works the same way.
     */
    var uploadingProgress: MutableMap<String, MutableLiveData<Int>?> = HashMap()

    var compressProgress: MutableMap<String, MutableLiveData<Float>?> = HashMap()

    /**
     * Compared with file length in kilobytes. Example: a 20 MB video is 20480 KB and gets
     * compressed, while a 50 MB video is 51200 KB and is uploaded as it is.
     */
    var compressMaxFileSizeAllowed = 40000L

    var profileAdditionalKeyValue: KeyValueData? = null

    var profileAdditionalStructure: MutableLiveData<Resource<Boolean>> = MutableLiveData()

    var profileAdditionalLocalFormStructure: FormMakerData? = null

    /**
     * Fetches the profile-additional form and caches its structure locally for getFormData to
     * read. It returns without posting anything when offline or when there is no record id.
     */
    fun getProfileAdditionalForm() = viewModelScope.launch {
        if (!hasInternetConnection()) {
            return@launch
        }
        val profileAdditionalRecordId = formMakerRepository.getProfileAdditionalRecordId() ?: return@launch
        profileAdditionalStructure.postValue(Resource.Loading())
        profileAdditionalKeyValue = formMakerRepository.getProfileAdditionalInfo()
        // The stored key-value JSON is parsed into ProfileAdditional, and its profileFormId
        // chooses which form to request.
        val profileAdditional = Gson().fromJson(
            profileAdditionalKeyValue!!.valueData,
            ProfileAdditional::class.java
        )
        var formDataResponse: Response<FormDataResponse>
        formMakerRepository.getProfileAdditionalForm(
            profileAdditional.profileFormId.toInt(), groupId = 0
        ).apply {
            if (!this.isSuccessful) {
                profileAdditionalStructure.postValue(
                    Resource.Error(
                        message = "",
                        errorType = ErrorType.SERVER_ERROR
                    )
                )
                return@launch
            } else {
                formDataResponse = this
            }
        }
        try {
            // A null body returns with no further post, so observers see only the earlier Loading.
            val formDataResponseBody = formDataResponse.body() ?: return@launch
            // Saved with id 0 under the PROFILE_ADDITIONAL_STRUCTURE key, the same key getFormData
            // reads back.
            formMakerRepository.upsertKeyValueData(
                KeyValueData(
                    0,
                    KeyValueTable.PROFILE_ADDITIONAL_STRUCTURE.value,
                    Gson().toJson(formDataResponseBody.formMakerData)
                )
            )
        } catch (e: Exception) {
            profileAdditionalStructure.postValue(
                Resource.Error(
                    message = "",
                    errorType = ErrorType.SERVER_ERROR
                )
            )
            return@launch
        }

        try {
            profileAdditionalStructure.postValue(Resource.Success(true))
        } catch (e: Exception) {
            profileAdditionalStructure.postValue(
                Resource.Error(
                    message = "",
                    errorType = ErrorType.SERVER_ERROR
                )
            )
        }
    }

    /**
     * Posts Loading, then either a network Error or the result of handleFormDataResponse.
     */
    fun getFormData(formId: String) = viewModelScope.launch {
        formDataResponse.postValue(Resource.Loading())
        if (!hasInternetConnection()) {
            formDataResponse.postValue(Resource.Error(message = "", errorType = ErrorType.NETWORK_ERROR))
            return@launch
        }

        // The cached structure is read before the form request, so
        // profileAdditionalLocalFormStructure is already set when the Success is posted.
        val localProfileAdditionalStructure = formMakerRepository.getProfileAdditionalFormValues(
            KeyValueTable.PROFILE_ADDITIONAL_STRUCTURE.value)
        if (localProfileAdditionalStructure != null) {
            profileAdditionalLocalFormStructure = Gson().fromJson(
                localProfileAdditionalStructure.valueData,
                FormMakerData::class.java
            )
        }

        val response = formMakerRepository.getFormData(formId = formId)
        formDataResponse.postValue(handleFormDataResponse(response))
    }

    /**
     * Returns Success only when the response is successful and has a body; otherwise it returns an
     * Error built from getMessage(response).
     */
    private fun handleFormDataResponse(response: Response<FormDataResponse>): Resource<FormDataResponse> {
        if (response.isSuccessful) {
            response.body()?.let { responseResult ->
                return Resource.Success(responseResult)
            }
        }
        return Resource.Error(getMessage(response), errorType = ErrorType.SERVER_ERROR)
    }

    fun addToFormElementMap(fieldName: String, formElement: FormElement) {
        formElements[fieldName] = formElement
    }

    fun addToFormElementViewMap(fieldName: String, formElementView: View) {
        formElementViews[fieldName] = formElementView
    }

    fun setFieldValue(fieldName: String, fieldValue: Any) {
        fieldNameValue[fieldName] = fieldValue
    }

    /**
     * The cast is unchecked because T is erased, so a wrong T fails only where the caller uses the
     * value.
     */
    fun <T> getFieldValue(fieldName: String): T? {
        if (fieldNameValue.containsKey(fieldName)) {
            return fieldNameValue[fieldName] as T?
        }
        return null
    }

    fun setFieldFile(fieldName: String, fieldFile: FilePickerData?) {
        fieldFileValue[fieldName] = fieldFile
    }

    fun getFieldFile(fieldName: String): FilePickerData? {
        if (fieldFileValue.containsKey(fieldName)) {
            return fieldFileValue[fieldName]
        }
        return null
    }

    fun setFieldPrevFileName(fieldName: String, prevFileName: String) {
        fieldFilePrevFileNameValue[fieldName] = prevFileName
    }

    fun removeFieldFile(fieldName: String) {
        if (fieldFileValue.containsKey(fieldName)) {
            fieldFileValue.remove(fieldName)
        }
    }

    fun setSelectFieldValue(fieldName: String, value: String) {
        fieldSelectValue[fieldName] = value
    }

    /**
     * Returns "" when the key is absent; a key stored with a null value gives "null" through
     * toString.
     */
    fun getSelectFieldValue(fieldName: String): String {
        if (fieldSelectValue.containsKey(fieldName)) {
            return fieldSelectValue[fieldName].toString()
        }
        return ""
    }

    fun removeSelectFieldValue(fieldName: String) {
        if (fieldSelectValue.containsKey(fieldName)) {
            fieldSelectValue.remove(fieldName)
        }
    }

    /**
     * Compresses a video to the temp download folder and reports through compressFileStatus,
     * compressProgress and compressFileCompleteTrigger.
     */
    private fun compressFile(fieldName: String, filePickerData: FilePickerData) =
        viewModelScope.launch {
            compressFileStatus[fieldName] = MutableLiveData()
            compressFileStatus[fieldName]?.postValue(ProcessStatus.LOADING)
            val sourcePath = filePickerData.file.path
            val destinationPath =
                getDownloadTempFolderPath().path + File.separator + filePickerData.file.name
            // Cancels any compression still running, so only one runs at a time; starting one
            // field stops another field's compression.
            VideoCompress.cancelTask()
            VideoCompress.compressVideoMedium(
                sourcePath,
                destinationPath,
                object : VideoCompress.CompressListener {
                    override fun onSuccess() {
                        // Points the pending file at the compressed output, so the next
                        // sendFormFieldFile call uploads the smaller file.
                        if (fieldFileValue[fieldName] != null) {
                            fieldFileValue[fieldName]!!.file = File(destinationPath)
                        }
                        compressFileStatus[fieldName]?.postValue(ProcessStatus.COMPLETE)
                        compressFileCompleteTrigger.postValue(fieldName)
                    }

                    // Failure is also marked COMPLETE, so the retry uploads the original file
                    // instead of trying to compress it again.
                    override fun onFail() {
                        compressFileStatus[fieldName]?.postValue(ProcessStatus.COMPLETE)
                        compressFileCompleteTrigger.postValue(fieldName)
                    }

                    override fun onStart() {
                    }

                    override fun onProgress(percent: Float) {
                        compressProgress[fieldName]?.postValue(percent)
                    }

                })
        }

    /**
     * Uploads one pending field file per call. A video that still needs compression starts
     * compression and returns; the caller calls again after compressFileCompleteTrigger.
     */
    fun sendFormFieldFile() =
        viewModelScope.launch {
            if (!hasInternetConnection()) {
                sendFormFileStatus.postValue(
                    Resource.Error(
                        message = "عدم برقراری ارتباط بااینترنت",
                        errorType = ErrorType.NETWORK_ERROR
                    )
                )
                return@launch
            }

            if (fieldFileValue.isEmpty()) {
                return@launch
            }

            val fieldFileValueKeysList = fieldFileValue.keys.toList()
            // Takes the key the HashMap iterates last; HashMap order is not insertion order, so
            // this need not be the most recently added field.
            val fieldName = fieldFileValueKeysList[fieldFileValueKeysList.size - 1]
            // Falls back to "" when no previous name is stored; the same "" is sent if the stored
            // value is null.
            val prevFileName: String? = if (fieldFilePrevFileNameValue.containsKey(
                    "$fieldName${"_prevFileName"}")) {
                fieldFilePrevFileNameValue["$fieldName${"_prevFileName"}"]
            } else ""
            val filePickerData = fieldFileValue[fieldName]

            sendFormFileStatus.postValue(
                Resource.Loading(
                    data = Pair(fieldName, "loading")
                )
            )

            val fileType: FileTypeEnum =
                filePickerData?.file?.name?.getFileTypeFromName() ?: FileTypeEnum.NOTHING
            // A field counts as video if its extension gives VIDEO or it was picked as VIDEO_FILE.
            if (fileType == FileTypeEnum.VIDEO || filePickerData?.filePickType == FilePickType.VIDEO_FILE) {
                if (filePickerData!!.file.length() / 1024 < compressMaxFileSizeAllowed) {
                    // Compression starts when it has never run for this field or its status is not
                    // yet COMPLETE. Because postValue is asynchronous, value may still show the
                    // previous status for a short time.
                    if (compressFileStatus[fieldName] == null) {
                        compressFile(fieldName, fieldFileValue[fieldName]!!)
                        return@launch
                    }
                    val compressFileStatusOfField = compressFileStatus[fieldName]
                    if (compressFileStatusOfField?.value != ProcessStatus.COMPLETE) {
                        compressFile(fieldName, fieldFileValue[fieldName]!!)
                        return@launch
                    }
                }
            }

            // A null file entry is dropped so the next call moves on to another field.
            if (filePickerData == null) {
                fieldFileValue.remove(fieldName)
                return@launch
            }
            fieldNameValue[fieldName] = "loading"
            val response = formMakerRepository.sendFormFieldFile(
                filePickerData.file,
                fieldName,
                prevFileName ?: "",
                object : UploadRequestBody.UploadCallback {
                    override fun onProgressUpdate(percentage: Int) {
                        Log.d("progress form file", percentage.toString())
                        uploadingProgress[fieldName]?.postValue(percentage)
                    }

                    override fun onUploadComplete() {
                        Log.d("upload form file", "completed")
                    }
                }
            )
            // On success the file entry is removed and the server file name becomes the field
            // value. On failure the entry stays, so a later call retries the same field.
            if (response.isSuccessful) {
                fieldFileValue.remove(fieldName)
                fieldNameValue[fieldName] = response.body()!!.file.serverFileName
                sendFormFileStatus.postValue(Resource.Success(Pair(fieldName,"success")))
            } else {
                fieldNameValue[fieldName] = "failed"
                sendFormFileStatus.postValue(
                    Resource.Error(
                        message = "خطا در ارسال داده ها",
                        data = Pair(fieldName,"failed"),
                        errorType = ErrorType.SERVER_ERROR
                    )
                )
            }
        }

    /**
     * Uploads the first item of attachFilePickerList per call, so the caller repeats until the
     * list is empty.
     */
    fun sendFormAttachFiles() =
        viewModelScope.launch {
            if (!hasInternetConnection()) {
                sendFormAttachStatus.postValue(
                    Resource.Error(
                        message = "خطا در ارسال داده ها",
                        errorType = ErrorType.NETWORK_ERROR
                    )
                )
                return@launch
            }

            sendFormAttachStatus.postValue(Resource.Loading())

            // attachFilePickerList must already hold a list before this runs. When the list is
            // empty, Loading has already been posted and nothing follows.
            if (attachFilePickerList.value!!.isEmpty()) {
                return@launch
            }
            val fileToUpload = attachFilePickerList.value!![0]
            val response = formMakerRepository.sendFormAttachFile(
                fileToUpload,
                attachId,
                object : UploadRequestBody.UploadCallback {
                    override fun onProgressUpdate(percentage: Int) {
                    }

                    override fun onUploadComplete() {
                    }
                }
            )
            if (response.isSuccessful) {
                // Builds a new list so observers get a fresh instance, then removes the uploaded
                // item by equality.
                val attachFiles: MutableList<FilePickerData> =
                    ArrayList()
                attachFiles.addAll(attachFilePickerList.value!!)
                attachFiles.remove(fileToUpload)
                attachFilePickerList.postValue(attachFiles)
                sendFormAttachStatus.postValue(Resource.Success(fileToUpload))
            } else {
                sendFormAttachStatus.postValue(
                    Resource.Error(
                        message = "خطا در ارسال داده ها",
                        errorType = ErrorType.SERVER_ERROR
                    )
                )
            }
        }

    /**
     * Submits the given field map for the current formId, posting Loading first.
     */
    fun sendFormFields(formMapData: Map<String, String>) = viewModelScope.launch {
        if (!hasInternetConnection()) {
            sendFormFieldsResponse.postValue(Resource.Error(message = "", errorType = ErrorType.NETWORK_ERROR))
            return@launch
        }
        sendFormFieldsResponse.postValue(Resource.Loading())
        val response = formMakerRepository.sendFormFields(formId, formMapData)
        sendFormFieldsResponse.postValue(handleSendFormFieldsResponse(response))
    }

    /**
     * A successful response is assumed to have a body, and Success wraps it as it is.
     */
    private fun handleSendFormFieldsResponse(response: Response<BaseResponses>): Resource<BaseResponses> {
        if (response.isSuccessful) {
            return Resource.Success(response.body()!!)
        }
        return Resource.Error(message = "", errorType = ErrorType.SERVER_ERROR)
    }

    /**
     * Stops any running compression, for example when the user leaves the form.
     */
    fun cancelCompressTask() {
        VideoCompress.cancelTask()
    }
}
