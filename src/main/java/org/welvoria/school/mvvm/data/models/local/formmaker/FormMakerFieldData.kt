/*
 * Describes one form field with its input type, name, title, items, properties, cover,
 * description, extra data, linked field name and value, mapped to JSON by Gson and carried as a
 * Parcelable nested inside FormMakerData. Strings are written and read in a fixed order around a
 * count-prefixed PropIdValue list. Adding or moving a value therefore needs the same change in
 * both writeToParcel and createFromParcel.
 */
package org.welvoria.school.mvvm.data.models.local.formmaker

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import org.welvoria.school.mvvm.other.enums.FormInputTypes

data class FormMakerFieldData(
        @SerializedName("inputtype") var inputtype: String = FormInputTypes.TEXT.value,
        @SerializedName("name") var fieldName: String = "",
        @SerializedName("title") var title: String = "",
        @SerializedName("items") var items: String = "",
        @SerializedName("properties") var properties: MutableList<PropIdValue> = ArrayList(),
        @SerializedName("bgCover") var bgCover: String = "",
        @SerializedName("desc") var describtion: String = "",
        @SerializedName("") var injectData: Any? = null,
        var linkedField: String = "",
        @SerializedName("value") var value: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(inputtype)
        parcel.writeString(fieldName)
        parcel.writeString(title)
        parcel.writeString(items)

        parcel.writeInt(properties.size)
        properties.forEach {
            it.writeToParcel(parcel, 0)
        }

        parcel.writeString(bgCover)
        parcel.writeString(describtion)
        // writeValue stores a type tag ahead of the value, and readValue uses that tag to rebuild
        // it, null included.
        parcel.writeValue(injectData)
        parcel.writeString(linkedField)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormMakerFieldData> {
        override fun createFromParcel(parcel: Parcel): FormMakerFieldData {
            return FormMakerFieldData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    ArrayList<PropIdValue>().apply {
                        (1..parcel.readInt()).forEach {
                            add(PropIdValue.CREATOR.createFromParcel(parcel))
                        }
                    },
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readValue(Any::class.java.classLoader),
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FormMakerFieldData?> {
            return arrayOfNulls(size)
        }
    }
}
