/*
 * Lists the light and dark themes, with stored ids 0 and 1.
 */
package com.vk.core.ui.themes

/** The app's themes: each with its stored id and the Android theme it applies. */
enum class VKTheme(val id: Long, val themeResId: Int) {
    VKAPP_LIGHT(0, android.R.style.Theme_DeviceDefault_Light_NoActionBar),
    VKAPP_DARK(1, android.R.style.Theme_DeviceDefault_NoActionBar);

    companion object {
        /** The theme with [id]; the light theme for an unknown id. */
        @JvmStatic
        fun fromId(id: Long): VKTheme = values().firstOrNull { it.id == id } ?: VKAPP_LIGHT
    }
}
