/*
 * Appearance and sharing settings that Gson fills from JSON and Room stores in the settings table.
 * No @ColumnInfo is given, so each column takes the Kotlin property name rather than the
 * serialized key, and several of these differ.
 */
package org.welvoria.school.mvvm.data.models.db.settings

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity(tableName = "settings")
class Settings : Serializable {

    /**
     * With autoGenerate, Room treats an id of 0 or null as unset and assigns a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    @Expose
    var id: Int? = 0

    @SerializedName("firstPageBgImg")
    @Expose
    var firstPageBgImg: String = ""

    @SerializedName("menuBgColor")
    @Expose
    var menuBgColor: String = ""

    @SerializedName("menuFontColor")
    @Expose
    var menuFontColor: String = ""

    @SerializedName("menuFooterBgColor")
    @Expose
    var menuFooterBgColor: String = ""

    @SerializedName("barColor")
    @Expose
    var barColor: String = ""

    /**
     * Read from the JSON key fontBarColor but stored in the toolbarFontColor column.
     */
    @SerializedName("fontBarColor")
    @Expose
    var toolbarFontColor: String = ""

    @SerializedName("coinName")
    @Expose
    var coinName: String = ""

    @SerializedName("scoreEquivalent")
    @Expose
    var scoreEquivalent: Int? = 0

    /**
     * Filled from the coinEquivalent key despite the property name.
     */
    @SerializedName("coinEquivalent")
    @Expose
    var scorePlusValue: Int? = 0

    @SerializedName("inviteText")
    @Expose
    var inviteText: String = ""

    @SerializedName("shareText")
    @Expose
    var shareText: String = ""

    @SerializedName("shareLink")
    @Expose
    var shareLink: String = ""

    @SerializedName("shareType")
    @Expose
    var shareType: Int = 0

    @SerializedName("shBookIcon")
    @Expose
    var showBookIcon: Boolean = false

    @SerializedName("shMessageIcon")
    @Expose
    var showMessageIcon: Boolean = false

    @SerializedName("shSearchIcon")
    @Expose
    var showSearchIcon: Boolean = false

    @SerializedName("shSignal")
    @Expose
    var showSignalStatus: Boolean = false

    @SerializedName("profileAdditional")
    var profileAdditional: String = ""

    /**
     * The default is a JSON object string of element-name entries plus numeric plusView and
     * plusLike, and it stays in place when the JSON supplies no value.
     */
    @SerializedName("extraData")
    var extraData: String = "{\"yearEl\":\"year\",\"monthEl\":\"month\",\"dayEl\":\"day\",\"hoursEl\":\"hours\",\"minutesEl\":\"minutes\",\"secondsEl\":\"seconds\",\"millisEl\":\"millis\",\"worldClockApi:\":\"https://script.googleusercontent.com/macros/echo?user_content_key=YOUR_USER_CONTENT_KEY&lib=YOUR_LIBRARY_ID\",\"plusView\":0,\"plusLike\":0}"

}
