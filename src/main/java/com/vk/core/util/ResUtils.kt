package com.vk.core.util

import androidx.annotation.DimenRes

/** The app's resources read without a context at hand. */
object ResUtils {
    /** A dimension in pixels. */
    @JvmStatic
    fun getDimension(@DimenRes id: Int): Float = AppContextHolder.context.resources.getDimension(id)
}
