package com.vk.libvideo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** Shown over a video that failed to play: what went wrong and a button to try again. */
open class VideoErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val messageView = TextView(context)
    private val button = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        messageView.gravity = Gravity.CENTER
        messageView.text = "The video can't be played"
        button.text = "Retry"
        addView(messageView)
        addView(button)
    }

    fun setButtonOnClickListener(listener: OnClickListener?) {
        button.setOnClickListener(listener)
    }
}
