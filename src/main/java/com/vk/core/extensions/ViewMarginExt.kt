/*
 * Margin and padding setters for one or two sides. The margin setters return without change when
 * the layout params don't carry margins, and reassign the params so the view lays out again.
 */
package com.vk.core.extensions

import android.view.View
import android.view.ViewGroup

/** Sets the view's left margin (its layout params must take margins). */
fun View.setLeftMargin(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.leftMargin = margin
    layoutParams = params
}

/** Sets the view's right margin (its layout params must take margins). */
fun View.setRightMargin(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.rightMargin = margin
    layoutParams = params
}

/** Sets the view's left and right padding, keeping its top and bottom. */
fun setHorizontalPadding(view: View, padding: Int) {
    // Absolute left and right; with the same value on both sides, layout direction makes no
    // difference.
    view.setPadding(padding, view.paddingTop, padding, view.paddingBottom)
}
