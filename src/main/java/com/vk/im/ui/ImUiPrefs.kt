/*
 * Keeps a few flags in a private SharedPreferences file, looked up again through the app context
 * on every read and write.
 */
package com.vk.im.ui

import android.content.Context
import com.vk.core.util.AppContextHolder

/** The messaging screens' own settings, kept in the app's preferences. */
object ImUiPrefs {

    private val prefs
        get() = AppContextHolder.context.getSharedPreferences("im_ui_prefs", Context.MODE_PRIVATE)

    /** A boolean setting under [key]. */
    class BoolPref(private val key: String) {
        // An unset key reads as false.
        fun get(): Boolean = prefs.getBoolean(key, false)
        // apply() writes in the background, so the new value can be read at once but may not be on
        // disk yet.
        fun set(value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    }

    /** Whether the dialogs list's "pull to refresh" tip has been shown. */
    @JvmField
    val pullFromTipShown = BoolPref("pull_from_tip_shown")

    /** When the contacts screen first asked for the contacts permission (ms), negative if never. */
    @JvmStatic
    var contactsRequestTime: Long
        get() = prefs.getLong("contacts_request_time", -1L)
        set(value) = prefs.edit().putLong("contacts_request_time", value).apply()
}
