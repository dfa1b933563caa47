/*
 * Wraps a single private SharedPreferences file named PREFS, opened anew through prefs(context) on
 * every call. Writes use apply(), so they return at once and reach disk asynchronously.
 */
package org.welvoria.school.controller.core

import android.content.Context
import android.content.SharedPreferences

/** The app's key-value settings (SharedPreferences). */
object MSharePk {
    private const val PREFS = "MSharePk"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Gives defValue when the key is absent.
     */
    fun getString(context: Context, key: String, defValue: String): String? =
        prefs(context).getString(key, defValue)

    fun putString(context: Context, key: String, value: String) =
        prefs(context).edit().putString(key, value).apply()

    fun getLong(context: Context, key: String, defValue: Long): Long = prefs(context).getLong(key, defValue)

    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    fun putBoolean(context: Context, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()

    /**
     * Removes every key in this file, including the mobile number that getMobile reads.
     */
    fun clearAll(context: Context) = prefs(context).edit().clear().apply()
}
