package org.welvoria.school.model.painandgain

/** Where and for whom one kind of data is downloaded. */
class PainApiData(var url: String, var mobile: String, var type: DataType)
