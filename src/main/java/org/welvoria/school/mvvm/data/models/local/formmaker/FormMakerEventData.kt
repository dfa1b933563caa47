/*
 * Describes an event tied to a form: its id, a list of element ids, a list of key/value pairs, a
 * message and an attachment flag, with Gson JSON keys and Parcelable support. Both lists travel as
 * a count followed by their items, and createFromParcel reads everything back in exactly the order
 * writeToParcel wrote it.
 */
package org.welvoria.school.mvvm.data.models.local.formmaker

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import org.welvoria.school.mvvm.data.models.local.KeyValue

data class FormMakerEventData(
    @SerializedName("formId") var formId: Int = 0,
    @SerializedName("ignoreEls") var ignoreEls: List<Int> = ArrayList(),
    @SerializedName("valueEls") var valueEls: List<KeyValue> = ArrayList(),
    @SerializedName("msg") var msg: String = "",
    @SerializedName("attach") var canAttachExFile: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(formId)

        parcel.writeInt(ignoreEls.size)
        ignoreEls.forEach {
            parcel.writeInt(it)
        }

        parcel.writeInt(valueEls.size)
        valueEls.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(msg)
        // The flag is stored as an int, true as 1 and false as 0; createFromParcel turns any
        // non-zero value back into true.
        parcel.writeInt(if (canAttachExFile) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormMakerEventData> {
        override fun createFromParcel(parcel: Parcel): FormMakerEventData {
            return FormMakerEventData(
                parcel.readInt(),
                ArrayList<Int>().apply {
                    (1..parcel.readInt()).forEach {
                        add(parcel.readInt())
                    }
                },
                ArrayList<KeyValue>().apply {
                    (1..parcel.readInt()).forEach {
                        add(KeyValue.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FormMakerEventData?> {
            return arrayOfNulls(size)
        }
    }
}
