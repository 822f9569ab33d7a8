/*
 * Builds its two text views in code and paints the start line itself in onDraw. title and subtitle
 * forward to the text views, and the setters change their colour, style and line count.
 */
package com.vk.im.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.vk.core.util.Screen

/**
 * The quoted message above a reply: a line at its start, the quoted sender's name and one or more
 * lines of the quoted text (or what it holds).
 */
class ReplyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val titleView = TextView(context)
    private val subtitleView = TextView(context)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lineWidth = Screen.dp(2)

    init {
        orientation = VERTICAL
        // LinearLayout skips onDraw by default; without this the line would never be painted.
        setWillNotDraw(false)
        // The start padding leaves room for the 2 dp line plus an 8 dp gap before the text.
        setPadding(lineWidth + Screen.dp(8), Screen.dp(4), Screen.dp(4), Screen.dp(4))
        titleView.maxLines = 1
        addView(titleView)
        addView(subtitleView)
        // The line takes the title's default text colour until setLineColor is called;
        // setTitleTextColor does not change it.
        linePaint.color = titleView.currentTextColor
    }

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    var subtitle: CharSequence?
        get() = subtitleView.text
        set(value) {
            subtitleView.text = value
        }

    fun setSubtitleMaxLines(lines: Int) {
        subtitleView.maxLines = lines
    }

    fun setTitleTextColor(@ColorInt color: Int) = titleView.setTextColor(color)

    fun setSubtitleTextColor(@ColorInt color: Int) = subtitleView.setTextColor(color)

    fun setSubtitleTextAppearance(@StyleRes style: Int) = TextViewCompat.setTextAppearance(subtitleView, style)

    fun setLineColor(@ColorInt color: Int) {
        linePaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The line runs down the left edge, inside the top and bottom padding.
        canvas.drawRect(0f, paddingTop.toFloat(), lineWidth.toFloat(), (height - paddingBottom).toFloat(), linePaint)
    }
}
