package org.welvoria.school.mvvm.ui.fragment.filepicker

import android.app.Application

import androidx.lifecycle.MutableLiveData

import org.welvoria.school.mvvm.data.repository.filepicker.FilePickerRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.ui.fragment.discuss.GalleryPics

class FilePickerViewModel(app : Application, val filePickerRepo : FilePickerRepository) : BaseViewModel(app){
    var activeTab : MutableLiveData<String> = MutableLiveData()
    val filePicked : MutableLiveData<MutableList<FilePickerData>> = MutableLiveData()
    val galleryMedia : MutableLiveData<ArrayList<GalleryPics>> = MutableLiveData()

    fun getVideoFiles(){
        val pathList = ArrayList<GalleryPics>()

        val paths = filePickerRepo.getVideoFiles()
        if(paths.isNotEmpty()){

           paths.forEach{
               pathList.add(GalleryPics(it))
           }

        }
        // An empty list is still posted when no videos are found, so observers always receive a
        // value.
        galleryMedia.postValue(pathList)
    }
    fun getImagesFiles(){
        val pathList = ArrayList<GalleryPics>()

        val paths = filePickerRepo.getImageFile()
        // Nothing is posted when no images are found, so galleryMedia keeps its previous value.
        if(paths.isNotEmpty()){

            paths.forEach{
                pathList.add(GalleryPics(it))
            }

            galleryMedia.postValue(pathList)
        }
    }
    fun addFiles(file : FilePickerData){
        if(filePicked.value!= null){
            val list = ArrayList<FilePickerData>()
            // The current list is changed in place and posted again, so observers get the same
            // list instance.
            val pickedList = filePicked.value!!
            pickedList.add(file)
            filePicked.postValue(pickedList)
        }else{
            val list = ArrayList<FilePickerData>()
            list.add(file)

            filePicked.postValue(list)
        }
    }
    fun deleteFile(file: FilePickerData){
        val list = ArrayList<FilePickerData>()

        // If nothing has been picked yet, null is posted back.
        val pickedList = filePicked.value
        pickedList?.remove(file)
        filePicked.postValue(pickedList)
    }
    fun emptyFiles(){
        val list = ArrayList<FilePickerData>()
        val pickedList = filePicked.value
        pickedList?.clear()
        filePicked.postValue(pickedList)
    }

}
