/*
 * Gathers the app id, SharedPreferences and a debug switch into the LoggerSettings that L.init
 * reads. build throws a RuntimeException when appId or preferences is missing, and tagProvider is
 * passed through as remoteConfigCallback.
 */
package com.vk.log.a

import android.content.SharedPreferences
import com.vk.log.settings.LoggerSettings

class LoggerBuilder(private val tagProvider: () -> String) {

    private var appId: String? = null
    private var preferences: SharedPreferences? = null
    private var enabled = false

    fun setPreferences(preferences: SharedPreferences) = apply {
        this.preferences = preferences
    }

    fun setAppId(appId: String) = apply {
        this.appId = appId
    }

    /**
     * Becomes isDebugMode, which, when true, stops L.init from restoring file logging and clearing
     * its saved flag.
     */
    fun setEnabled(enabled: Boolean) = apply {
        this.enabled = enabled
    }

    private fun validate() {
        if (appId == null) {
            throw RuntimeException("Need fill appId")
        }
        if (preferences == null) {
            throw RuntimeException("Need fill sharedPreferences")
        }
    }

    fun build(): LoggerSettings {
        validate()
        return LoggerSettings(
            appId = appId!!,
            preferences = preferences!!,
            isDebugMode = enabled,
            remoteConfigCallback = tagProvider
        )
    }

}
