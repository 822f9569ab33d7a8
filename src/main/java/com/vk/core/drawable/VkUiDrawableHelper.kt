package com.vk.core.drawable

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.vk.core.util.Screen

object VkUiDrawableHelper {

    /** The background of a card: white with rounded corners. */
    @JvmStatic
    fun createBackgroundDrawable(): Drawable = GradientDrawable().apply {
        setColor(Color.WHITE)
        cornerRadius = Screen.dp(12).toFloat()
    }
}
