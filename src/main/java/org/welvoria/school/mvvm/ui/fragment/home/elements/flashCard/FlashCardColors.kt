/*
 * Holds four flash card color strings, which Gson fills from the JSON keys named in each
 * SerializedName annotation.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.flashCard

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to an empty string when the constructor is called without it.
 */
data class FlashCardColors(
    @SerializedName("TextColor")
    val textColor: String = "",
    @SerializedName("SpeakerColor")
    val speakerColor: String = "",
    @SerializedName("SubtitleColor")
    val subtitleColor: String = "",
    @SerializedName("TitleColor")
    val titleColor: String = ""
) {}
