/*
 * A horizontal row: a 40 dp icon, then a vertical column of title, subtitle and time. The column
 * takes all the width the icon leaves, through width 0 with weight 1. Title and subtitle are one
 * line each. The time sits at the column's end and is hidden whenever its text is null or empty,
 * so a part without a time takes no extra line. The setters only forward text, images and colours
 * to the inner views.
 */
package com.vk.im.ui.views.msg

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.vk.core.util.Screen

/**
 * A message part drawn as an icon with two lines beside it (a title and a subtitle) and the
 * message's time under them: a document, a link, an attachment the app can't show.
 */
open class MsgPartIconTwoRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), WithTime {

    val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val subtitleView = TextView(context)
    private val timeView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = Screen.dp(40)
        addView(iconView, LayoutParams(size, size))
        val rows = LinearLayout(context)
        rows.orientation = VERTICAL
        // Keeps 8 dp between the icon and the text column.
        rows.setPadding(Screen.dp(8), 0, 0, 0)
        rows.addView(titleView)
        rows.addView(subtitleView)
        rows.addView(timeView)
        addView(rows, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        titleView.maxLines = 1
        subtitleView.maxLines = 1
        timeView.gravity = Gravity.END
    }

    fun setIcon(drawable: Drawable?) = iconView.setImageDrawable(drawable)

    fun setIcon(resId: Int) = iconView.setImageResource(resId)

    fun setTitleText(text: CharSequence?) {
        titleView.text = text
    }

    fun setSubtitleText(text: CharSequence?) {
        subtitleView.text = text
    }

    override fun setTimeText(text: CharSequence?) {
        timeView.text = text
        // GONE rather than INVISIBLE, so an empty time takes no space.
        timeView.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setTitleTextColor(@ColorInt color: Int) = titleView.setTextColor(color)

    fun setSubtitleTextColor(@ColorInt color: Int) = subtitleView.setTextColor(color)

    fun setTimeTextColor(@ColorInt color: Int) = timeView.setTextColor(color)

    /**
     * Applies one colour to the icon for every state.
     */
    fun setIconTintColor(@ColorInt color: Int) {
        iconView.imageTintList = ColorStateList.valueOf(color)
    }
}
