/*
 * TextView helpers for compound drawables, theme colours and text that hides itself when empty.
 * The relative setters place start and end by layout direction, while setDrawableLeft uses
 * absolute left. The IntrinsicBounds calls size each drawable to its own width and height. A theme
 * attribute resolves either to an inline colour or to a colour resource.
 */
package com.vk.core.extensions

import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** Sets the icon before the text, tinted with the theme colour attrRes (0: as drawn). */
fun TextView.setStartIcon(@DrawableRes iconRes: Int, @AttrRes attrRes: Int = 0) {
    // mutate gives this icon its own state, so tinting it leaves other drawables from the same
    // resource untouched.
    val icon = ContextCompat.getDrawable(context, iconRes)?.mutate()
    if (icon != null && attrRes != 0) {
        val value = TypedValue()
        // resolveAttribute with resolveRefs true follows references. When the attribute can't be
        // resolved, the icon is still set but left untinted.
        if (context.theme.resolveAttribute(attrRes, value, true)) {
            // Types from TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT hold the colour itself in
            // data. Any other type is read as a colour resource through resourceId.
            val color = if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) value.data
            else ContextCompat.getColor(context, value.resourceId)
            DrawableCompat.setTint(icon, color)
        }
    }
    // A null icon clears the start position. Top, end and bottom are always cleared as well.
    setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
}

object TextViewExt {
    /** Colours the text with the theme colour that [attr] holds. */
    @JvmStatic
    fun setTextColorAttr(view: TextView, @AttrRes attr: Int) {
        val value = TypedValue()
        // When the attribute can't be resolved, the current text colour stays.
        if (view.context.theme.resolveAttribute(attr, value, true)) {
            view.setTextColor(if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) value.data
                else ContextCompat.getColor(view.context, value.resourceId))
        }
    }

    /** Shows [drawable] at the left of the text (nothing when null), at its own size. */
    @JvmStatic
    fun setDrawableLeft(view: TextView, drawable: android.graphics.drawable.Drawable?) {
        // Absolute left, not start, so it stays on the left in right-to-left layouts. Top, right
        // and bottom are cleared.
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /** Shows [text], the view gone while there is none. */
    @JvmStatic
    fun applyText(view: TextView, text: CharSequence?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
    }

    /** Shows [drawable] after the text. */
    @JvmStatic
    fun setDrawable(view: TextView, drawable: android.graphics.drawable.Drawable?) {
        // Start, top and bottom are cleared.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }

    /** Removes the drawables around the text. */
    @JvmStatic
    fun clearCompoundDrawables(view: TextView) {
        // All four relative positions are set to null, including drawables placed through the
        // absolute setters.
        view.setCompoundDrawablesRelative(null, null, null, null)
    }

    /** Shows the drawable [res] after the text. */
    @JvmStatic
    fun setEndDrawable(view: TextView, @DrawableRes res: Int) {
        // Resource 0 means no drawable in a position, so start, top and bottom are cleared.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, res, 0)
    }

    /** Shows the icon [res] after the text (none for 0). */
    @JvmStatic
    fun setIcon(view: TextView, @DrawableRes res: Int) = setEndDrawable(view, res)

    /** Shows the icon [res] after the text in [color] (none for 0). */
    @JvmStatic
    fun setIconTinted(view: TextView, @DrawableRes res: Int, color: Int) {
        // The tint goes on a mutated copy, so other users of the resource keep their colour. res 0
        // skips loading and clears the end position.
        val icon = if (res == 0) null else androidx.core.content.ContextCompat.getDrawable(view.context, res)?.mutate()?.also {
            androidx.core.graphics.drawable.DrawableCompat.setTint(it, color)
        }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
    }
}

/** Shows [drawable] at the start of the text (nothing when null), at its own size. */
fun TextView.setDrawableStart(drawable: android.graphics.drawable.Drawable?) {
    // Top, end and bottom are cleared.
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
}
