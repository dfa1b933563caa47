/*
 * Turns a tap on a tile into app navigation. eventClick starts a main-thread coroutine that loads
 * the profile and applies a shared 800 ms click lock. It then rewrites the tile's eventData
 * through createTemplateApi. After that it either stops (a prerequisite toast or a purchase
 * event), or logs the click and posts an EventBus event named after the tile's event. Shared state
 * lives in AppSchema.instance (clickDisable, templateReferenceData and the per-event data fields)
 * and in mainViewModel.pageId, and each is set before the matching event is posted. A lowercase
 * "shortcut" tile looks up its target tile in the database, copies that tile's fields into itself
 * and calls eventClick again.
 */
package org.welvoria.school.controller.extention

import android.os.Handler
import android.widget.Toast
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.LogTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.data.models.constants.ON_BACK_PRESS
import org.welvoria.school.mvvm.data.models.local.KeyValue
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.greenrobot.eventbus.EventBus

/** Runs a tile's click (see handleEventClick) on the main thread. */
fun eventClick(itemTile: TileAdapterModel, mainViewModel: MainViewModel) {
    // Each call gets a fresh empty Ref, which handleEventClick fills with the profile; the launch
    // returns at once, so callers never see the outcome.
    GlobalScope.launch(Dispatchers.Main) { handleEventClick(Ref.ObjectRef(), itemTile, mainViewModel) }
}

/**
 * Both functions compile to a static eventClick(TileAdapterModel, MainViewModel) in AppUtilsKt, so
 * this JVM name keeps the two signatures from clashing.
 */
@JvmName("eventClickOf")
fun TileAdapterModel.eventClick(mainViewModel: MainViewModel) = eventClick(this, mainViewModel)

private suspend fun handleEventClick(
    profile: Ref.ObjectRef<Profile?>,
    itemTile: TileAdapterModel,
    mainViewModel: MainViewModel
) {
    // The profile is read off the main thread, and the Ref carries the result out of the
    // withContext block for use below.
    withContext(Dispatchers.IO) {
        profile.element =
            MApp.database!!.profileDao.getProfile()
    }
    // Global debounce: a tile click within 800 ms of an accepted one returns here, except a
    // replayed shortcut click.
    if (AppSchema.instance.clickDisable) {
        return
    } else {
        // The flag is set before every early return below, so even a click stopped by a
        // prerequisite or a price starts the 800 ms lock; Handler() binds to the looper of this
        // Main-dispatched coroutine.
        AppSchema.instance.clickDisable = true
        // re-enable clicks after a short delay
        Handler().postDelayed({ AppSchema.instance.clickDisable = false }, 800)
        // eventData is overwritten in place on the tile object, so later steps and any later click
        // on the same object see the rewritten value.
        itemTile.eventData = createTemplateApi(
            itemTile.eventData, itemTile.serverId, "",
            profile.element
        )
        // If the rewritten eventData parses as a KeyValue, that pair is stored in the shared
        // template map; non-JSON data or a null value (thrown by !!) ends in the empty catch, and
        // the map is left as it was.
        try {
            val keyValue = Gson().fromJson<KeyValue>(
                itemTile.eventData,
                KeyValue::class.java
            )
            if (keyValue != null) {
                (AppSchema.instance.templateReferenceData as MutableMap<Any,
                        Any>)[keyValue.key] = keyValue.value!!
            }
        } catch (e: Exception) {
        }
        // String comparison is case-sensitive, so this capitalised check and the lowercase
        // "shortcut" branch of the when match different event values.
        if (itemTile.event == "Shortcut" && itemTile.eventData != "0") {
            readyShortcutTiles()
        }
        // The prerequisite and price checks come before any logging, so a locked or paid tile
        // records no click log and no setLogs entry.
        if (itemTile.preReqId > 0) {
            Toast.makeText(
                MApp.applicationContext(), itemTile.description,
                Toast.LENGTH_LONG
            )
                .show()
            return
        }
        if (itemTile.price > 0) { // open pro check buy
            EventBus.getDefault().post(Event("Buy", itemTile))
            return
        }
        // A click log is saved only for tiles not already marked clicked; it runs in its own
        // coroutine, so the dispatch below does not wait for it.
        if (!itemTile.clicked) {
            val logTiles = LogTiles()
            logTiles.tileId = itemTile.serverId
            logTiles.type = "click"
            GlobalScope.launch(Dispatchers.Main) { saveClickLog(logTiles) }
        }
        if (itemTile.event != "Disabled") setLogs(itemTile.serverId.toString())
        when (itemTile.event) {
            "Simple" -> consume {
                // A description of "0" sends the user to page "0" and zeroes serverId on the tile
                // before the Simple event carries it.
                if (itemTile.description == "0") {
                    mainViewModel.pageId = "0"
                    itemTile.serverId = 0
                } else mainViewModel.pageId = itemTile.serverId.toString()
                EventBus.getDefault().post(Event("Simple", itemTile))
            }
            "Fragment" -> EventBus.getDefault().post(Event("Fragment", itemTile))
            "Html" -> consume {
                // Html, File and Practice store eventData in AppSchema before posting; a null
                // eventData throws at !!, and then no event is posted.
                AppSchema.instance.htmlData = (itemTile.eventData as String?)!!
                EventBus.getDefault().post(Event("Html", itemTile))
            }
            "Back" -> EventBus.getDefault().post(PushEvent(ON_BACK_PRESS))
            "File" -> consume {
                AppSchema.instance.fileData = (itemTile.eventData as String?)!!
                EventBus.getDefault().post(Event("File", itemTile))
            }
            "Rate" -> consume { EventBus.getDefault().post(Event("Rate", itemTile)) }
            "LiveRate" -> consume { EventBus.getDefault().post(Event("LiveRate", itemTile)) }
            "Practice" -> consume {
                AppSchema.instance.ideaData = (itemTile.eventData as String?)!!
                EventBus.getDefault().post(Event("Practice", itemTile))
            }
            "Forum" -> consume { EventBus.getDefault().post(Event("Forum", itemTile)) }
            "SimpleLive" -> consume {
                EventBus.getDefault().post(
                    Event(
                        "SimpleLive",
                        itemTile
                    )
                )
            }
            "ExFile" -> EventBus.getDefault().post(Event("ExFile", itemTile))
            "Reservation" -> consume {
                // Reservation sets pageId to the tile's own id, like a Simple tile whose
                // description is not "0".
                mainViewModel.pageId = itemTile.serverId.toString()
                EventBus.getDefault().post(Event("Reservation", itemTile))
            }
            "ChatMobile" -> EventBus.getDefault().post(Event("ChatMobile", itemTile))
            "Disabled" -> consume { EventBus.getDefault().post(Event("Disabled", itemTile)) }
            "Stream" -> consume { EventBus.getDefault().post(Event("Stream", itemTile)) }
            "Favs" -> consume { EventBus.getDefault().post(Event("Favs", itemTile)) }
            "RTC_Call" -> consume { EventBus.getDefault().post(Event("RTC_Call", itemTile)) }
            "QRCode" -> consume { EventBus.getDefault().post(Event("QRCode", itemTile)) }
            "Dial" -> consume { EventBus.getDefault().post(Event("Dial", itemTile)) }
            "Question" -> consume { EventBus.getDefault().post(Event("Question", itemTile)) }
            "Surveys" -> consume { EventBus.getDefault().post(Event("Surveys", itemTile)) }
            "Feedback" -> consume { EventBus.getDefault().post(Event("Feedback", itemTile)) }
            "Invitation" -> consume { EventBus.getDefault().post(Event("Invitation", itemTile)) }
            "Link" -> consume { EventBus.getDefault().post(Event("Link", itemTile)) }
            "ExLink" -> consume { EventBus.getDefault().post(Event("ExLink", itemTile)) }
            "Request" -> consume { EventBus.getDefault().post(Event("Request", itemTile)) }
            "GroupChat" -> EventBus.getDefault().post(Event("GroupChat", itemTile))
            "NativeForm" -> consume {
                // needCrop is cleared on the tile before the tile travels with the NativeForm
                // event.
                itemTile.needCrop = false
                EventBus.getDefault().post(Event("NativeForm", itemTile))
            }
            "Gallery" -> consume { EventBus.getDefault().post(Event("Gallery", itemTile)) }
            "TemplateGallery" -> consume { EventBus.getDefault().post(Event("Gallery", itemTile)) }
            "PainSendRequest" -> consume {
                EventBus.getDefault()
                    .post(Event("PainSendRequest", itemTile))
            }
            "Toast" -> consume { EventBus.getDefault().post(Event("Toast", itemTile)) }
            "BookMark" -> consume { EventBus.getDefault().post(Event("BookMark", itemTile)) }
            "FormBuilder" -> consume {
                AppSchema.instance.formBuilderData = itemTile.eventData
                EventBus.getDefault().post(Event("FormBuilder", itemTile))
            }
            "shortcut" -> consume {
                // eventData holds the target tile id: "0", or any text whose integer value is 0
                // such as "00", opens page 0 as a Simple event with serverId 0.
                if (itemTile.eventData == "0") {
                    itemTile.serverId = 0
                    mainViewModel.pageId = "0"
                    EventBus.getDefault().post(Event("Simple", itemTile))
                } else if (itemTile.eventData.toInt() == 0) {
                    itemTile.serverId = 0
                    mainViewModel.pageId = "0"
                    EventBus.getDefault().post(Event("Simple", itemTile))
                }
                else GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        // resolve the target tile and replay the click with its data
                        val tile = MApp.database!!.fullTilesDao.get(itemTile.eventData.toInt())
                        // When the id is found, the tile takes over the target's id, title,
                        // images, price, prerequisite, event and data, so the replay runs the
                        // target's price and prerequisite checks and its event branch.
                        if (tile != null) {
                            itemTile.serverId = tile.serverId
                            itemTile.title = tile.title
                            itemTile.backgroundImage = tile.backgroundImage
                            itemTile.beforeVideo = tile.beforeVideo
                            itemTile.price = tile.price
                            itemTile.preReqId = tile.preReqId
                            itemTile.event = tile.event
                            itemTile.eventData = tile.eventData
                            // This click set the lock moments ago; without clearing it, the
                            // replayed eventClick would hit the debounce return and do nothing.
                            AppSchema.instance.clickDisable = false
                            eventClick(itemTile, mainViewModel)
                        } else {
                            // An unknown target id falls back to a Simple event for the page keyed
                            // by the shortcut tile's own serverId.
                            mainViewModel.pageId = itemTile.serverId.toString()
                            EventBus.getDefault().post(
                                Event(
                                    "Simple",
                                    itemTile
                                )
                            )
                        }
                    }
                }
            }
            else -> consume { }
        }
    }
}
