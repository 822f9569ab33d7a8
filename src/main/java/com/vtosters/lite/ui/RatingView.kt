/*
 * Renders a rating as a row of five star characters in a text view.
 */
package com.vtosters.lite.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A rating of 0 to 5 stars, shown as filled and empty stars, rounded to the nearest whole one. */
class RatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    fun setRating(rating: Float) {
        // 3.5 rounds up to 4, giving ★★★★☆; -1 and 9 clamp to 0 and 5.
        val full = Math.round(rating.coerceIn(0f, MAX))
        text = "★".repeat(full) + "☆".repeat(MAX.toInt() - full)
        // Gets the raw value, so 9 reads as 9.0 though five stars show.
        contentDescription = rating.toString()
    }

    private companion object {
        const val MAX = 5f
    }
}
