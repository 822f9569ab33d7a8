package com.vk.core.preference

import android.content.SharedPreferences
import com.vk.core.util.AppContextHolder

object Preference {
    @JvmStatic
    fun getDefaultPrefs(): SharedPreferences = AppContextHolder.context.getSharedPreferences(AppContextHolder.context.packageName + "_preferences", 0)
}
