/*
 * Describes the backdrop a tip window draws around its target: a coloured screen with a cut-out
 * that is either round or a rounded rectangle.
 */
package com.vk.core.tips

import androidx.annotation.ColorInt

/** What a tip window draws over the screen around the view it points at. */
sealed class WindowBackground {
    /** The screen in [color] with a hole in the shape of the view's place. */
    abstract class Shape(@ColorInt val color: Int) : WindowBackground()

    class Circle(@ColorInt color: Int) : Shape(color)

    class RoundRect(val radius: Float, @ColorInt color: Int) : Shape(color)
}
