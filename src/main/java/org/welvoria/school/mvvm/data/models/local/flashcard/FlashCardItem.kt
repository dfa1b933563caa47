/*
 * Plain holder for the front and back faces of one flash card, each with a title, subtitle, text,
 * image and voice; every field may be null.
 */
package org.welvoria.school.mvvm.data.models.local.flashcard

/** eventData of one flash card: its two faces. */
class FlashCardItem {
    var frontTitle: String? = null
    var frontSubtitle: String? = null
    var frontText: String? = null
    var frontImage: String? = null
    var frontVoice: String? = null
    var backTitle: String? = null
    var backSubtitle: String? = null
    var backText: String? = null
    var backImage: String? = null
    var backVoice: String? = null
}
