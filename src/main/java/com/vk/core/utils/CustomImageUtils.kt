package com.vk.core.utils

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView

/** Placeholders of image views that have nothing loaded yet. */
object CustomImageUtils {

    /** Shows a plain grey placeholder (one for every [name]: the app has no placeholder art). */
    fun applyPlaceholder(view: ImageView, name: String) {
        view.setImageDrawable(ColorDrawable(0xFF818C99.toInt()))
    }
}
