/*
 * Gives picker code the application context held by AppContextHolder.
 */
package com.vk.attachpicker

import android.content.Context
import com.vk.core.util.AppContextHolder

/** The pickers' shared context (the app's). */
object Picker {
    @JvmStatic
    fun getContext(): Context = AppContextHolder.context
}
