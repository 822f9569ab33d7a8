package com.vk.core.preference

import android.content.SharedPreferences
import com.vk.core.util.AppContextHolder

object Preference {
    @JvmStatic
    fun getDefaultPrefs(): SharedPreferences = AppContextHolder.context.getSharedPreferences(AppContextHolder.context.packageName + "_preferences", 0)

    /** The app's own settings file (video quality per connection ...). */
    @JvmStatic
    fun getAppPrefs(): SharedPreferences = prefs("app")

    private fun prefs(name: String): SharedPreferences = AppContextHolder.context.getSharedPreferences(name, 0)

    @JvmStatic
    @JvmOverloads
    fun getLong(name: String, key: String, default: Long = 0L): Long = prefs(name).getLong(key, default)

    @JvmStatic
    fun putLong(name: String, key: String, value: Long) {
        prefs(name).edit().putLong(key, value).apply()
    }
}
