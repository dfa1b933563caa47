package org.welvoria.school.mvvm.util.Zip

/** Progress of ZipManager.unzip; an implementer overrides onFinish(success) or the onFinish/onErrorOccurred pair. */
interface IZipCallback {
    fun onStart()
    fun onProgress(percentage: Int)
    fun onFinish(): Unit = onFinish(true)
    fun onErrorOccurred(): Unit = onFinish(false)
    fun onFinish(success: Boolean): Unit = if (success) onFinish() else onErrorOccurred()
}
