package org.welvoria.school.model.eventBus

/** A message with any payload, as the hub hands it on. */
class GenericEvent(var message: String, var dataModel: Any? = null)
