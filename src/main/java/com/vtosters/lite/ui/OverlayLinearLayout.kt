/*
 * Keeps one overlay drawable in step with this layout. The setter moves the drawable callback,
 * state changes are copied over, and the overlay is drawn last, over the children, at the full
 * view size.
 */
package com.vtosters.lite.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout that draws an [overlay] (its pressed state) over its children. */
open class OverlayLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var overlay: Drawable? = null
        set(value) {
            // Detaching the old drawable stops it from invalidating this view later.
            field?.callback = null
            field = value
            value?.callback = this
            invalidate()
        }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        overlay?.let { if (it.isStateful) it.state = drawableState }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        overlay?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
    }

    /**
     * Needed so the overlay's own invalidateSelf calls are accepted and redraw this view.
     */
    override fun verifyDrawable(who: Drawable): Boolean = who === overlay || super.verifyDrawable(who)
}
