package org.welvoria.school.model.eventBus

/** A request to reload app data or a part of the screen. */
class LoadAppEvent(var message: String, var contents: String? = null)
