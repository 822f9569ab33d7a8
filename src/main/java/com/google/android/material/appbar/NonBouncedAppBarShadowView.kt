/*
 * A plain view whose background is set once, when it is made, to a top-to-bottom gradient from
 * translucent black (alpha 0x33) to fully transparent.
 */
package com.google.android.material.appbar

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

/** The shadow under a collapsed app bar: a short dark-to-clear gradient. */
open class NonBouncedAppBarShadowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    init {
        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x33000000, 0))
    }
}
