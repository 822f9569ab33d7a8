/*
 * Builds a full-screen translucent Dialog whose root Backdrop draws the dimming and the cut-out;
 * show places the content according to which half of the screen the rect is in, and routes taps. A
 * local reason variable, set by the back-cancel listener or by ShownTip.dismiss, is what the
 * dismiss listener reports, so whichever path closes the dialog must set it before the dismiss
 * happens.
 */
package com.vk.core.tips

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * A tip over the whole screen pointing at a place of it ([show]'s rect): the screen dimmed in the
 * [windowBackground]'s colour with the place cut out and ringed in [highlightColor], and the tip's
 * content ([rootViewProvider]'s view, else [title] and [text]) below the place, or above it when
 * it sits low. A tap on the place runs [buttonListener], one elsewhere [outRectListener] (and
 * closes the tip where [closeOnOutside]). [onBackAction] hears each close: [CLOSE_BACK] when the
 * back key closed it, [CLOSE_BUTTON] when the tip's own button did, [CLOSE_OTHER] otherwise.
 */
class TipTextWindow(
    private val title: CharSequence,
    private val text: CharSequence,
    private val closeOnOutside: Boolean,
    @ColorInt private val highlightColor: Int,
    private val backgroundAlpha: Float,
    private val rootViewProvider: (() -> View)?,
    private val windowBackground: WindowBackground.Shape,
    private val buttonListener: View.OnClickListener?,
    private val outRectListener: View.OnClickListener?,
    private val useLowestPriority: Boolean,
    private val onBackAction: CloseListener?
) {
    interface CloseListener {
        fun onTooltipClosed(reason: Int)
    }

    /** A tip on screen. */
    interface ShownTip {
        /** Closes it; [byButton]: its own button closed it. */
        fun dismiss(byButton: Boolean)
    }

    /** Shows the tip pointing at [rect] (in the window's coordinates); null where [context] can show no window. */
    fun show(context: Context, rect: RectF): ShownTip? {
        // The translucent, title-less theme lets the screen beneath show through the cleared hole.
        val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        var reason = CLOSE_OTHER
        val root = Backdrop(context, rect)
        // A provided view is used as is; only without a provider is a white TextView built, with
        // the title on its own line above the text when the title is non-empty.
        val content = rootViewProvider?.invoke() ?: TextView(context).apply {
            this.text = if (title.isEmpty()) this@TipTextWindow.text else "$title\n${this@TipTextWindow.text}"
            setTextColor(Color.WHITE)
        }
        (content.parent as? ViewGroup)?.removeView(content)
        val screenHeight = context.resources.displayMetrics.heightPixels
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Example on a 2000-pixel screen: a rect from 200 to 300 (centre 250) puts the content at
        // the top with a 300 margin, just below the rect. A rect from 1500 to 1600 (centre 1550)
        // puts it at the bottom with a 500 margin, ending at the rect's top.
        if (rect.centerY() < screenHeight / 2) {
            params.gravity = Gravity.TOP
            params.topMargin = rect.bottom.toInt()
        } else {
            params.gravity = Gravity.BOTTOM
            params.bottomMargin = (screenHeight - rect.top).toInt().coerceAtLeast(0)
        }
        root.addView(content, params)
        // Only ACTION_UP acts, and returning true consumes every event, so nothing under the tip
        // receives touches. A tap in the rect always closes the tip, and that close is reported as
        // CLOSE_OTHER.
        root.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (rect.contains(event.x, event.y)) {
                    buttonListener?.onClick(v)
                    dialog.dismiss()
                } else {
                    outRectListener?.onClick(v)
                    if (closeOnOutside) dialog.dismiss()
                }
            }
            true
        }
        dialog.setContentView(root)
        // Dialog.cancel, which the back key triggers, runs this before the dismiss listener, so
        // the reason is already CLOSE_BACK when it is reported.
        dialog.setOnCancelListener { reason = CLOSE_BACK }
        dialog.setOnDismissListener { onBackAction?.onTooltipClosed(reason) }
        // show throws, for example a BadTokenException, when the context's window is gone; the tip
        // is then not shown and null is returned.
        return try {
            dialog.show()
            object : ShownTip {
                override fun dismiss(byButton: Boolean) {
                    // Set before dismiss so that the dismiss listener reports CLOSE_BUTTON.
                    if (byButton) reason = CLOSE_BUTTON
                    dialog.dismiss()
                }
            }
        } catch (e: RuntimeException) {
            null
        }
    }

    /** The dimmed screen with the place cut out and ringed. */
    private inner class Backdrop(context: Context, private val hole: RectF) : FrameLayout(context) {
        private val dim = Paint().apply {
            color = windowBackground.color
            // setColor also sets the alpha, so this line overrides it: a colour with alpha 255 and
            // a backgroundAlpha of 0.6 gives 153.
            alpha = (Color.alpha(windowBackground.color) * backgroundAlpha).toInt()
        }
        /**
         * CLEAR turns the drawn shape fully transparent.
         */
        private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
        private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = highlightColor
            style = Paint.Style.STROKE
            // A 2 dp ring, scaled to pixels by the screen density.
            strokeWidth = 2 * resources.displayMetrics.density
        }

        init {
            // A FrameLayout skips onDraw by default; this enables it.
            setWillNotDraw(false)
            // A software layer gives the view its own buffer, so CLEAR clears only this view's
            // pixels and what lies beneath shows through.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        override fun onDraw(canvas: Canvas) {
            // Dim first, then clear the hole and ring it in the same shape.
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dim)
            when (val shape = windowBackground) {
                is WindowBackground.Circle -> {
                    // Half the rect's width is the radius: a 100×60 rect gives a circle of radius
                    // 50 around its centre, and its height is not used.
                    val r = hole.width() / 2
                    canvas.drawCircle(hole.centerX(), hole.centerY(), r, clear)
                    canvas.drawCircle(hole.centerX(), hole.centerY(), r, ring)
                }
                is WindowBackground.RoundRect -> {
                    canvas.drawRoundRect(hole, shape.radius, shape.radius, clear)
                    canvas.drawRoundRect(hole, shape.radius, shape.radius, ring)
                }
                else -> {
                    // Any other shape cuts out and rings the plain rect.
                    canvas.drawRect(hole, clear)
                    canvas.drawRect(hole, ring)
                }
            }
        }
    }

    companion object {
        /**
         * Reason codes passed to CloseListener.onTooltipClosed.
         */
        const val CLOSE_OTHER = 0
        const val CLOSE_BACK = 1
        const val CLOSE_BUTTON = 2
    }
}
