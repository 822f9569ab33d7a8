package com.vk.core.drawable

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.vk.core.util.Screen

/**
 * Builds common backgrounds: a new GradientDrawable on each call for cards and text fields, and
 * the selectable item background resolved through the context's theme.
 */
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
        // With resolveRefs true, theme references are followed to the final resource id; an unset
        // attribute returns null instead of loading a resource.
        if (!context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) return null
        return ContextCompat.getDrawable(context, value.resourceId)
    }

    /** The background of a text field: light grey with rounded corners and a thin border. */
    @JvmStatic
    fun createInputBackground(context: Context): Drawable = GradientDrawable().apply {
        setColor(0xFFF2F3F5.toInt())
        setStroke(Screen.dp(1), 0x1F000000)
        cornerRadius = Screen.dp(10).toFloat()
    }
}
