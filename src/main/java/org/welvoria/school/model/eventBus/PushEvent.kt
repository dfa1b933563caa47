package org.welvoria.school.model.eventBus

/** A request to the main screen (show a message, go back, change the input mode ...). */
class PushEvent(var message: String, var contents: String? = null)
