/*
 * Shows a date as text, using one MsgDateFormatter that is built with the view's context and
 * reused for every setDate call.
 */
package com.vk.im.ui.views.msg

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.vk.im.ui.formatters.MsgDateFormatter

/** The date label that stays on top of the message list while its day's messages scroll under it. */
class MsgStickyDateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val formatter = MsgDateFormatter(context)

    fun setDate(date: Long) {
        text = formatter.format(date)
    }
}
