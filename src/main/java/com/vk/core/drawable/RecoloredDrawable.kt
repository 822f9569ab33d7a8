/*
 * Tints a drawable one flat colour as the single layer of a LayerDrawable; a null drawable becomes
 * an empty ColorDrawable layer.
 */
package com.vk.core.drawable

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

/** [drawable] drawn in one [color]. */
class RecoloredDrawable(drawable: Drawable?, color: Int) : LayerDrawable(arrayOf(drawable ?: android.graphics.drawable.ColorDrawable())) {
    init {
        // SRC_IN keeps the drawable's shape and replaces its colours.
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
