/*
 * Holds the file picker's state: the active tab, gallery media loaded from the repository, and the
 * running list of picked files. The gallery loaders wrap each repository path in GalleryPics
 * before posting the list. Picked files live in one mutable list that addFiles, deleteFile and
 * emptyFiles change in place and re-post through postValue.
 */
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
    /**
     * Holds the first list made by addFiles, because postValue sets filePicked.value later on the
     * main thread; two quick adds of a and b both land in [a, b] instead of the second starting a
     * new list.
     */
    private var pendingPicked : MutableList<FilePickerData>? = null

    fun getVideoFiles(){
        val pathList = ArrayList<GalleryPics>()

        val paths = filePickerRepo.getVideoFiles()
        if(paths.isNotEmpty()){

           paths.forEach{
               pathList.add(GalleryPics(it))
           }

        }
        galleryMedia.postValue(pathList)
    }
    fun getImagesFiles(){
        val pathList = ArrayList<GalleryPics>()

        val paths = filePickerRepo.getImageFile()
        // An empty list is still posted when no images are found, so galleryMedia does not keep
        // its previous value.
        if(paths.isNotEmpty()){

            paths.forEach{
                pathList.add(GalleryPics(it))
            }

        }
        galleryMedia.postValue(pathList)
    }
    fun addFiles(file : FilePickerData){
        if((filePicked.value ?: pendingPicked) != null){
            val list = ArrayList<FilePickerData>()
            val pickedList = (filePicked.value ?: pendingPicked)!!
            pickedList.add(file)
            filePicked.postValue(pickedList)
        }else{
            val list = ArrayList<FilePickerData>()
            list.add(file)

            pendingPicked = list
            filePicked.postValue(list)
        }
    }
    fun deleteFile(file: FilePickerData){
        val list = ArrayList<FilePickerData>()

        // If nothing was ever posted, this is null and null is posted.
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
