/*
 * Decodes the tile's eventData JSON as an array of FileEventData and routes on the first entry's
 * contentType. Video types post an Event right away, even offline. With a network, audio posts an
 * Event, while pdf, image, epub and any other type go to checkFileDownloadPermission with a kind
 * label. Offline non-video files post a showMessage PushEvent carrying the internet error text.
 * Any exception raised while decoding or routing is only logged.
 */
package org.welvoria.school.controller.extention

import android.util.Log
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventDataModels.FileEventData
import org.welvoria.school.mvvm.data.models.constants.AUDIO_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.EPUB_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.IMAGE_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.PDF_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.VIDEOS_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.VIDEO_EXTENSION
import org.greenrobot.eventbus.EventBus

internal class FileClickAction(private val item: TileAdapterModel):()->Unit
{
    override fun invoke()
    {
        try
        {
            val fileEvent = Gson().fromJson(item.eventData,Array<FileEventData>::class.java)

            val eventData = fileEvent.toList()
            // Only the first entry is read, so an empty array throws here and control falls to the
            // catch below.
            val type = eventData[0].contentType
            val fileName = eventData[0].fileName

            // A null or empty fileName skips all routing, and no event or message is posted.
            if (!fileName.isNullOrEmpty())
            {
                when
                {
                    // This case is tested before the network check, so video content is posted
                    // without needing a connection.
                    type.contains(VIDEOS_EXTENSION) -> EventBus.getDefault().post(Event(VIDEO_EXTENSION, item))
                    isNetworkAvailable(MApp.applicationContext()) ->
                    {
                        // The first matching test wins. A type matching none of the named
                        // extensions is passed on with its raw contentType string as the label.
                        if (type.contains(AUDIO_EXTENSION)) EventBus.getDefault().post(Event(AUDIO_EXTENSION, item))
                        else if (type.contains(PDF_EXTENSION)) checkFileDownloadPermission(MApp.applicationContext(), item, "Pdf")
                        else if (type.contains(IMAGE_EXTENSION)) checkFileDownloadPermission(MApp.applicationContext(), item, "Image")
                        else if(type.contains(EPUB_EXTENSION))checkFileDownloadPermission(MApp.applicationContext(), item, EPUB_EXTENSION)
                        else if (!fileName.isNullOrEmpty())checkFileDownloadPermission(MApp.applicationContext(), item, type)
                    }
                    else -> EventBus.getDefault().post(PushEvent("showMessage", MApp.applicationContext().getString(R.string.internet_error)))
                }
            }
        }
        catch (ex: Exception)
        {
            Log.d("error_Ss", ex.message.toString())
        }
    }
}
