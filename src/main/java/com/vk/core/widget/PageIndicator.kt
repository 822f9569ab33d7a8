/*
 * Draws one dot per page, 3dp in radius and 8dp apart, centred in the view, with the current
 * page's dot dark grey and the rest light grey. The view measures itself from the page count, so a
 * count change triggers layout while a page change only redraws.
 */
package com.vk.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.vk.core.util.Screen

/** A row of dots, one a page, the current page's dot filled. */
class PageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = Screen.dp(3).toFloat()
    private val gap = Screen.dp(8).toFloat()
    private var count = 0
    private var current = 0

    fun setCountOfPages(count: Int) {
        this.count = count
        // Keeps the current page inside the new range: with 5 pages at page 4, setting 3 pages
        // moves it to 2; 0 pages gives 0.
        current = current.coerceIn(0, maxOf(0, count - 1))
        requestLayout()
        invalidate()
    }

    fun setCurrentPage(page: Int, animate: Boolean) {
        // Not clamped: a page outside 0 until count leaves every dot light, as no index matches.
        current = page
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example at density 1 with 3 pages: 3 * 6 + 2 * 8 = 34 px, plus horizontal padding.
        val width = (count * 2 * radius + maxOf(0, count - 1) * gap).toInt() + paddingLeft + paddingRight
        val height = (2 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val total = count * 2 * radius + maxOf(0, count - 1) * gap
        // Centres the row in the full width and starts at the first dot's centre, one radius in
        // from the row's left edge.
        var x = (width - total) / 2 + radius
        val y = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == current) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(x, y, radius, paint)
            x += 2 * radius + gap
        }
    }
}
