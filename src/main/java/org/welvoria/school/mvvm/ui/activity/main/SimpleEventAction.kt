package org.welvoria.school.mvvm.ui.activity.main

import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel

/** Drawer "Simple": opens the page whose id the drawer item holds, as a "Simple" tile click does. */
class SimpleEventAction(private val listener: DrawerClickListener, private val content: String) : () -> Unit {
    override fun invoke() = TileAdapterModel().apply {
        event = "Simple"
        eventData = content
        serverId = content.toInt()
    }.eventClick(listener.activity.mainViewModel)
}
