/*
 * A poster card that paints a colour, then a picture through a parallax image layer, then centred
 * text on top. setPoster fills all three from one Poster. onSizeChanged gives the layer the card's
 * size, and setOffset moves the picture and redraws, so the host calls setOffset whenever the
 * card's position changes. Detaching the view stops any picture load still running.
 */
package com.vk.newsfeed.views.poster

import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.widget.FrameLayout
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.Poster

/**
 * A post's poster in the feed: the poster's picture (or colour) drawn under the post's text, the
 * picture a little larger than the card so that it can shift against the list's scroll and the
 * device's tilt ([setOffset]).
 */
class PosterNewsfeedView(context: Context) : FrameLayout(context) {

    private val imageLayer = PosterParallaxImageLayer(this, 1.1f)

    val textView = PosterNewsfeedTextView(this, context).apply {
        gravity = Gravity.CENTER
        val padding = Screen.dp(24)
        setPadding(padding, padding, padding, padding)
    }

    init {
        // FrameLayout skips onDraw by default; without this the layer's picture would never be
        // painted.
        setWillNotDraw(false)
        minimumHeight = Screen.dp(200)
        // The text is centred and as wide as the card, so it grows with its content while the card
        // keeps at least 200dp.
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setPoster(poster: Poster, text: CharSequence) {
        setBackgroundColor(poster.color)
        imageLayer.setImage(poster.baseImage, true, false, false)
        textView.setTextColor(poster.textColor)
        textView.text = text
    }

    /** Shifts the picture by [x], [y] (each -1..1) of its spare margin. */
    fun setOffset(x: Float, y: Float) {
        imageLayer.setOffset(x, y)
        // Only the layer's state changed, so the view has to ask for a new draw itself.
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        imageLayer.setSize(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // View.draw paints the background before onDraw and the children after it, so the picture
        // lies over the poster's colour and under the text.
        imageLayer.draw(canvas)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        imageLayer.cancelLoading()
    }
}
