package com.vk.core.drawable

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.vk.core.util.Screen

object VkUiDrawableHelper {

    /** The background of a card: white with rounded corners. */
    @JvmStatic
    fun createBackgroundDrawable(): Drawable = GradientDrawable().apply {
        setColor(Color.WHITE)
        cornerRadius = Screen.dp(12).toFloat()
    }

    /** The theme's pressed-state background for something tappable (null when the theme has none). */
    @JvmStatic
    fun createSelectableBackground(context: Context): Drawable? {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) return null
        return ContextCompat.getDrawable(context, value.resourceId)
    }
}
