/*
 * TextView and margin helpers for rows. They set text and hide the view when it is empty, put a
 * start icon tinted through VKThemeHelper, and set a top margin.
 */
package com.vk.core.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.vk.core.ui.themes.VKThemeHelper

/** Shows [text], or hides the view where it is null or empty. */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    // GONE rather than INVISIBLE, so an empty line gives up its space in the layout.
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/** The drawable [drawableRes] at the text's start, tinted with the theme's colour [tintAttr]. */
fun TextView.setTintedDrawable(@DrawableRes drawableRes: Int, @AttrRes tintAttr: Int) {
    // The top, end and bottom drawables are cleared.
    setCompoundDrawablesRelativeWithIntrinsicBounds(VKThemeHelper.tintedDrawable(drawableRes, tintAttr), null, null, null)
}

fun View.setTopMargin(margin: Int) {
    // Returns without change when the layout params don't carry margins; reassigning them below
    // requests a new layout.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = margin
    layoutParams = params
}
