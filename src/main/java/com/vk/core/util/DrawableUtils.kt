/*
 * Loads a drawable, mutates and wraps it, then tints it with a colour resource. Both public
 * getters and the TextView helper go through tint.
 */
package com.vk.core.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** Drawables tinted with a colour resource. */
object DrawableUtils {

    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawableRes: Int, @ColorRes colorRes: Int): Drawable =
        tint(context, drawableRes, colorRes)

    @JvmStatic
    fun tint(context: Context, @DrawableRes drawableRes: Int, @ColorRes colorRes: Int): Drawable {
        // The !! throws NullPointerException if ContextCompat returns null for the id.
        val drawable = ContextCompat.getDrawable(context, drawableRes)!!
        // mutate keeps the tint off the drawable's shared state, so other users of the same
        // resource stay untinted; wrap lets DrawableCompat tint on every API level.
        return DrawableCompat.wrap(drawable.mutate()).also {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, colorRes))
        }
    }

    /** Puts the tinted drawable at the start of the text. */
    @JvmStatic
    fun setTintedDrawable(textView: TextView, @DrawableRes drawableRes: Int, @ColorRes colorRes: Int) {
        // The drawable takes the start slot (left in LTR, right in RTL) at its intrinsic size, and
        // the other three compound drawables are set to null.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(tint(textView.context, drawableRes, colorRes), null, null, null)
    }
}
