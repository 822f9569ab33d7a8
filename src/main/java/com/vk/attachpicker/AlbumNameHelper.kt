/*
 * Maps an album type code to a localized string, read through the application context.
 */
package com.vk.attachpicker

import com.vk.core.util.AppContextHolder
import com.vtosters.lite.R

/** The name of the album of everything in the gallery: of all photos and videos (111), photos (222) or videos (333). */
object AlbumNameHelper {
    @JvmStatic
    fun getName(type: Int): String = AppContextHolder.context.getString(
        when (type) {
            // Any code other than 222 or 333, including 111, falls through to the all-media
            // string.
            222 -> R.string.picker_all_photos
            333 -> R.string.picker_all_videos
            else -> R.string.picker_all_media
        }
    )
}
