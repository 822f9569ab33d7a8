/*
 * Tints a text view's background and its start and end icons with colours taken from the current
 * theme. The dynamic setters resolve a theme attribute first and change nothing when the theme
 * lacks it. The icon setters re-tint one side and pass the other three drawables back unchanged.
 */
package com.vk.core.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

/** A text view whose background and side icons are tinted with theme colours. */
open class TintTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    @ColorInt
    private fun resolve(@AttrRes attr: Int): Int? {
        val value = TypedValue()
        // An attribute the theme does not define gives null, so both dynamic setters return
        // without change.
        if (!context.theme.resolveAttribute(attr, value, true)) return null
        // A colour literal is used as stored; any other value is read as a colour resource through
        // its id.
        return if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) value.data
        else ContextCompat.getColor(context, value.resourceId)
    }

    /** Tints the background with the theme colour [attr]. */
    fun setDynamicBackgroundTint(@AttrRes attr: Int) {
        val color = resolve(attr) ?: return
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
    }

    /** Tints both side icons with the theme colour [attr]. */
    fun setDynamicDrawableTint(@AttrRes attr: Int) {
        val color = resolve(attr) ?: return
        setDrawableLeftTint(color)
        setDrawableRightTint(color)
    }

    fun setDrawableLeftTint(@ColorInt color: Int) {
        // Relative order is start, top, end, bottom, so index 0 is the start icon and index 2 the
        // end icon.
        val d = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(tint(d[0], color), d[1], d[2], d[3])
    }

    fun setDrawableRightTint(@ColorInt color: Int) {
        val d = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], tint(d[2], color), d[3])
    }

    private fun tint(drawable: Drawable?, @ColorInt color: Int): Drawable? {
        drawable ?: return null
        // mutate keeps the tint off other users of the same drawable state; a missing icon stays
        // null.
        return DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }
    }
}
