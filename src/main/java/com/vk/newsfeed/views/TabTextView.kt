/*
 * Tab label text that draws an optional square drawable at its end edge, vertically centered. The
 * drawable and its pixel size can be set as properties or, for the size, from XML. Each setter
 * invalidates only when the value actually changes, and onDraw recomputes the bounds on every pass
 * from the measured size.
 */
package com.vk.newsfeed.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import com.vtosters.lite.R

class TabTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WrapContentAutoSizingTextView(context, attrs, defStyleAttr) {

    /**
     * Drawn on top of the text; null draws nothing extra.
     */
    var overlayDrawableEnd: Drawable? = null
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Side length in pixels of the drawn square; 0 gives empty bounds.
     */
    var overlayDrawableEndSize: Int = 0
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.TabTextView)?.also {
            // Index 0 is the first attribute in R.styleable.TabTextView; when it is absent the
            // current size of 0 is kept.
            overlayDrawableEndSize = it.getDimensionPixelSize(0, overlayDrawableEndSize)
            it.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        overlayDrawableEnd?.apply {
            val left: Int
            val right: Int
            // Placed against the right edge for left-to-right layouts and against the left edge
            // for right-to-left ones.
            if (ViewCompat.getLayoutDirection(this@TabTextView) != ViewCompat.LAYOUT_DIRECTION_RTL) {
                left = measuredWidth - overlayDrawableEndSize
                right = measuredWidth
            } else {
                left = 0
                right = overlayDrawableEndSize
            }
            // Height 48 and size 20 give top 14 and bottom 34; with an odd size, integer division
            // makes the square one pixel shorter.
            val top = measuredHeight / 2 - overlayDrawableEndSize / 2
            val bottom = measuredHeight / 2 + overlayDrawableEndSize / 2

            setBounds(left, top, right, bottom)
            // Called after super.onDraw so the drawable covers the text.
            draw(canvas)
        }
    }
}
