package org.welvoria.school.mvvm.ui.activity.main

import org.greenrobot.eventbus.EventBus
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event

/** Drawer "Exit": closes the app. */
class ExitEventAction(private val listener: DrawerClickListener) : () -> Unit {
    override fun invoke() = listener.activity.finish()
}

/** Drawer "Simple": opens the page whose server id is the item's eventData, as a "Simple" tile does. */
class SimpleEventAction(private val listener: DrawerClickListener, private val content: String, private val title: String?) : () -> Unit {
    override fun invoke() {
        val tile = TileAdapterModel()
        tile.event = "Simple"
        tile.title = title
        tile.serverId = content.toIntOrNull() ?: 0
        EventBus.getDefault().post(Event("Simple", tile))
    }
}

/** Reply of the "LiveRate" dialog's rating request: a toast with the server's message. */
internal class MainActivityShowRateDialogCallback(private val owner: MainActivityShowRateDialog) :
    retrofit2.Callback<com.google.gson.JsonObject> {
    override fun onResponse(call: retrofit2.Call<com.google.gson.JsonObject>, response: retrofit2.Response<com.google.gson.JsonObject>) {
        val message = response.body()?.get("message")
        if (message != null && message.isJsonPrimitive)
            android.widget.Toast.makeText(org.welvoria.school.controller.MApp.applicationContext(), message.asString, android.widget.Toast.LENGTH_SHORT).show()
    }

    override fun onFailure(call: retrofit2.Call<com.google.gson.JsonObject>, t: Throwable) {}
}

/** State of a "request check" (MainActivityRequestCheckOnResponse reads the activity). */
internal class MainActivityRequestCheck(val activity: MainActivity)

/** State of a bookmark toggle (updateBookmarkState reads both). */
internal class MainActivitySetBookmarkState(val activity: MainActivity, val bookState: Boolean)
