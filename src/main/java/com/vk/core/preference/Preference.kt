/*
 * Wraps SharedPreferences files: named files read and written through short helpers, the default
 * file named after the package, and a Builder that seeds defaults. Every write uses apply, so the
 * in-memory values update at once and the disk write happens in the background.
 */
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

    @JvmStatic
    fun getString(name: String, key: String): String? = prefs(name).getString(key, null)

    @JvmStatic
    fun putString(name: String, key: String, value: String) {
        prefs(name).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun remove(name: String, key: String) {
        prefs(name).edit().remove(key).apply()
    }

    /** The kinds of value a [Builder] declares. */
    enum class Type { String, Number }

    /** Declares keys of a preference file with their defaults; commit writes the defaults of the keys not yet set. */
    class Builder(private val name: kotlin.String) {
        /**
         * Insertion-ordered; putting a key again replaces its earlier default.
         */
        private val defaults = LinkedHashMap<kotlin.String, Pair<Type, Any>>()

        fun put(type: Type, key: kotlin.String, default: Any): Builder {
            defaults[key] = type to default
            return this
        }

        fun commit() {
            val prefs = prefs(name)
            val editor = prefs.edit()
            for ((key, value) in defaults) {
                // Keys already present keep their value, so commit can run at every start without
                // overwriting changed values.
                if (prefs.contains(key)) continue
                when (value.first) {
                    Type.String -> editor.putString(key, value.second.toString())
                    // Numbers are always stored as Long, e.g. 5 as 5L, so they must be read with
                    // getLong; a default that is not a Number throws ClassCastException here.
                    Type.Number -> editor.putLong(key, (value.second as Number).toLong())
                }
            }
            editor.apply()
        }
    }
}
