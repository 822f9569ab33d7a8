/*
 * State set from outside (playing, listened, colour) triggers a redraw, and onDraw paints the
 * matching icon from the view's size. The click listener picks the play or pause callback by the
 * current playing state, so callers register both once and afterwards only update setPlaying.
 */
package com.vk.im.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.vk.core.util.Screen

/**
 * The round button of a voice message: a play triangle, or pause bars while it plays; a tap calls the play or
 * the pause listener by what it shows. A message not listened to yet has a dot beside it.
 */
class AudioMsgStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x52, 0x81, 0xb8) }
    private val path = Path()
    private var playing = false
    private var listened = true
    private var playListener: OnClickListener? = null
    private var pauseListener: OnClickListener? = null

    init {
        contentDescription = "play"
        // Reads playing at tap time: a tap while playing goes to the pause listener, and a null
        // listener makes the tap do nothing.
        setOnClickListener { (if (playing) pauseListener else playListener)?.onClick(it) }
    }

    fun setPlayClickListener(listener: OnClickListener?) {
        playListener = listener
    }

    fun setPauseClickListener(listener: OnClickListener?) {
        pauseListener = listener
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
        contentDescription = if (playing) "pause" else "play"
        invalidate()
    }

    fun setListened(listened: Boolean) {
        this.listened = listened
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 40 dp is asked for; resolveSize still honours an exact spec and caps the size at an
        // at-most one.
        val size = Screen.dp(40)
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Example: a 100 px square view has r = 50 * 0.45 = 22.5, so the icon is 45 px tall.
        val r = minOf(cx, cy) * 0.45f
        path.reset()
        if (playing) {
            val bar = r * 0.35f
            canvas.drawRect(cx - r * 0.8f, cy - r, cx - r * 0.8f + bar, cy + r, paint)
            canvas.drawRect(cx + r * 0.8f - bar, cy - r, cx + r * 0.8f, cy + r, paint)
        } else {
            path.moveTo(cx - r * 0.6f, cy - r)
            path.lineTo(cx + r, cy)
            path.lineTo(cx - r * 0.6f, cy + r)
            path.close()
            canvas.drawPath(path, paint)
        }
        // The dot sits at the top right, its centre 0.3 r in from the top and right edges.
        if (!listened) canvas.drawCircle(width - r * 0.3f, r * 0.3f, r * 0.2f, paint)
    }
}
