/*
 * Adds duration and voiceSampleRate list; equality ignores inherited caption fields.
 */
package org.welvoria.school.mvvm.data.models.local.masterchat

data class VoiceExtraData(
    var duration: Long = 0,
    var voiceSampleRate: MutableList<Int> = mutableListOf()
) : ChatExtraData()
