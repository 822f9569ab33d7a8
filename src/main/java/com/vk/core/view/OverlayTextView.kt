package com.vk.core.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.vk.core.util.Screen

/** A text button over a video: white text on a rounded dark backdrop that keeps it readable. */
class OverlayTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        val pad = Screen.dp(12)
        setPadding(pad, pad / 2, pad, pad / 2)
        background = GradientDrawable().apply {
            cornerRadius = Screen.dp(16).toFloat()
            setColor(0x99000000.toInt())
        }
        isClickable = true
    }

    /** The drawable [res] drawn over the button. */
    fun setOverlay(@androidx.annotation.DrawableRes res: Int) {
        foreground = androidx.core.content.ContextCompat.getDrawable(context, res)
    }
}
