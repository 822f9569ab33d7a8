package com.vk.core.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.vk.core.util.getAttrColor
import com.vtosters.lite.R

/** The plain placeholder of a video's preview that may not be shown. */
object VideoRestrictionView {
    /** A rounded panel of the placeholder colour, corners of [radius] px. */
    @JvmStatic
    fun createPlaceholder(context: Context, radius: Int): Drawable = GradientDrawable().apply {
        cornerRadius = radius.toFloat()
        setColor(context.getAttrColor(R.attr.placeholder_background))
    }
}
