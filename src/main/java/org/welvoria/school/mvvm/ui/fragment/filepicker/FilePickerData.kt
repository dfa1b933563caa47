/*
 * Holds one picked file, how it was picked, and a size limit that defaults to zero.
 */
package org.welvoria.school.mvvm.ui.fragment.filepicker

import java.io.File

data class FilePickerData(var file: File, var filePickType : FilePickType, var maxSize : Long = 0)
