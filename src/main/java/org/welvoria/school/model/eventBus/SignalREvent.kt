package org.welvoria.school.model.eventBus

/** A hub message for the main screen. */
class SignalREvent(var message: String, var dataModel: Any? = null)
