package org.welvoria.school.mvvm.data.models.local.onlineGallery

/** eventData of a gallery tile. */
class OnlineGalleryEventData
