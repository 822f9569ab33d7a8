/*
 * Reads two booleans from the default shared preferences on each call, and the traffic saver
 * overrides GIF autoplay.
 */
package com.vk.core.util

import android.preference.PreferenceManager

/**
 * What the user lets the app load on its own, from the app's preferences: pictures (off with the
 * traffic saver), GIFs playing by themselves.
 */
object MediaLoadingInfo {

    /**
     * This is a getter, so preferences are looked up anew on every call, and AppContextHolder must
     * be set first.
     */
    private val prefs
        get() = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context)

    /** The traffic saver: smaller pictures, and no pictures of their own for link cards. */
    @JvmStatic
    fun isTrafficSaverEnabled(): Boolean = prefs.getBoolean("traffic_saver", false)

    /** Pictures load by themselves unless the traffic saver is on. */
    @JvmStatic
    fun canLoadImages(): Boolean = !isTrafficSaverEnabled()

    /**
     * GIF autoplay defaults to true but is off whenever the traffic saver is on.
     */
    @JvmStatic
    fun isGifAutoPlayEnabled(): Boolean = prefs.getBoolean("gif_autoplay", true) && !isTrafficSaverEnabled()
}
