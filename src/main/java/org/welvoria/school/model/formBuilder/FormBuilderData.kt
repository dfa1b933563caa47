package org.welvoria.school.model.formBuilder

/** Form builder settings of the app, read from AppSchema. */
class FormBuilderData
