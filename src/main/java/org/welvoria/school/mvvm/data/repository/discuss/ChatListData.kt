/*
 * Chat entry with a user id, a mobile number and a required chat id, made Parcelable by
 * @Parcelize.
 */
package org.welvoria.school.mvvm.data.repository.discuss

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChatListData(
   var appuserId:Int =0,
   var mobile:String="",
   var chatId:Int
) :Parcelable
