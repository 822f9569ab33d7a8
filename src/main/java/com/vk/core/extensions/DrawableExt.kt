/*
 * Tints a drawable through a colour filter. SRC_IN keeps the drawable's alpha and fills it with
 * the colour, replacing any filter set before.
 */
package com.vk.core.extensions

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

/** Tints the drawable in [color] (its shape filled with the colour). */
fun Drawable.applyFilter(color: Int) {
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}
