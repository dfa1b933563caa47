/*
 * Defines a Room table row for a chat list entry that can also travel through Android Parcels.
 */
package org.welvoria.school.mvvm.data.models.db.chat

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The properties groupChatId and isDeleted are stored under the columns ugroup_chat_id and
 * deleted, so queries must use those column names.
 */
@Entity(tableName = "mchat_entries")
data class MChatEntry(
    @PrimaryKey var id: Int = 0,
    var title: String? = "",
    var lastMessage: String = "",
    var lastMessageDate: String = "",
    var unReadCount: Int = 0,
    var chatType: Int = 0,
    @ColumnInfo(name = "ugroup_chat_id") var groupChatId: String = "",
    var chatPic: String = "",
    var lastMessageType: Int = 0,
    @ColumnInfo(name = "deleted") var isDeleted: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.id)
        // title is the only nullable string, so a null may be written here. The reader takes it
        // back without !!.
        parcel.writeString(this.title)
        parcel.writeString(this.lastMessage)
        parcel.writeString(this.lastMessageDate)
        parcel.writeInt(this.unReadCount)
        parcel.writeInt(this.chatType)
        parcel.writeString(this.groupChatId)
        parcel.writeString(this.chatPic)
        parcel.writeInt(this.lastMessageType)
        // Writes 1 for true and 0 for false. createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (this.isDeleted) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MChatEntry> = object : Parcelable.Creator<MChatEntry> {

            // The !! on the four other string reads throws if a null arrives. Those properties are
            // non-null, so writeToParcel never writes null for them.
            override fun createFromParcel(parcel: Parcel): MChatEntry {
                // Read order matches writeToParcel
                return MChatEntry(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt() != 0
                )
            }

            // Returns an array of the requested size filled with nulls, as the Creator contract
            // expects.
            override fun newArray(size: Int): Array<MChatEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

}
