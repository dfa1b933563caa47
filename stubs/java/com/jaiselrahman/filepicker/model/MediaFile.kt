// Stand-in for FilePicker (com.jaiselrahman.filepicker.model): a picked media file; the app only keeps a list of them.
package com.jaiselrahman.filepicker.model

class MediaFile
