package org.welvoria.school.mvvm.ui.fragment.filepicker

/** Which sources FilePickerBottomDialog offers, and whether more than one file may be picked. */
class FilePickerConfigs {
    var video = false
    var camera = false
    var photo = false
    var file = false
    var voice = false
    var doucuments = false
    var multiSelect = false
}
