/*
 * Holds a form's name, group id and field list, mapped to JSON keys through Gson and passed
 * between Android components as a Parcelable. Writing and reading must visit the same values in
 * the same order, and each field is handed to FormMakerFieldData's own parcel methods.
 */
package org.welvoria.school.mvvm.data.models.local.formmaker

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FormMakerData(
    @SerializedName("formName") var formName: String? = "",
    @SerializedName("groupId") var groupId: Int = 0,
    @SerializedName("data") var data: MutableList<FormMakerFieldData>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formName)
        parcel.writeInt(groupId)

        // The count tells createFromParcel how many fields follow; with zero, the range 1..0 is
        // empty and an empty list comes back.
        parcel.writeInt(data.size)
        data.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormMakerData> {
        override fun createFromParcel(parcel: Parcel): FormMakerData {
            return FormMakerData(
                parcel.readString(),
                parcel.readInt(),
                ArrayList<FormMakerFieldData>().apply {
                    (1..parcel.readInt()).forEach {
                        add(FormMakerFieldData.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<FormMakerData?> {
            return arrayOfNulls(size)
        }
    }
}
