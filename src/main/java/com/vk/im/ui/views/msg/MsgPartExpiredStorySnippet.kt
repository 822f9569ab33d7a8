/*
 * A horizontal row with 8 dp padding on all sides, holding a 28 dp icon and a wrapping text 8 dp
 * after it, both centred vertically. alignToStart and alignToEnd move the pair within the row by
 * changing only the horizontal gravity. The row starts aligned to the start.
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
import com.vk.core.util.Screen

/**
 * The line a story that can no longer be seen leaves in the chat: its icon and a text (whose story it was),
 * at the start of the row or, for the user's own messages, at its end.
 */
class MsgPartExpiredStorySnippet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    private val textView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
        val padding = Screen.dp(8)
        setPadding(padding, padding, padding, padding)
        addView(iconView, LayoutParams(Screen.dp(28), Screen.dp(28)))
        // marginStart keeps the gap on the icon's side in right-to-left layouts too.
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = Screen.dp(8) })
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    fun setTextColor(color: Int) = textView.setTextColor(color)

    fun setIcon(icon: Drawable?) = iconView.setImageDrawable(icon)

    fun setIconTint(color: Int) {
        // One colour is used for the icon in every state.
        iconView.imageTintList = ColorStateList.valueOf(color)
    }

    fun alignToStart() {
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
    }

    fun alignToEnd() {
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
    }
}
