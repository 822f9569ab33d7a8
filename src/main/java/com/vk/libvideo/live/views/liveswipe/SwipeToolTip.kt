/*
 * Shows a tooltip made of an animation and a line of text, both inflated from a layout into this
 * frame. showTooltip resizes and spaces the animation, sets the text, and then starts the
 * animation.
 */
package com.vk.libvideo.live.views.liveswipe

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.vk.libvideo.R
import com.vk.stickers.views.animation.VKAnimationView

class SwipeToolTip @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    val animated: VKAnimationView
    val textView: TextView

    init {
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.live_swipe_tooltip, this, true)
        animated = findViewById(R.id.swipe_tooltip_animated)
        textView = findViewById(R.id.swipe_tooltip_text)
    }

    fun showTooltip(animation: String, textId: Int, width: Int, height: Int, topMargin: Int, bottomMargin: Int) {
        // Requires the animation view to sit inside a LinearLayout, or this cast throws.
        val params = animated.layoutParams as LinearLayout.LayoutParams
        params.width = width
        params.height = height
        params.topMargin = topMargin
        params.bottomMargin = bottomMargin
        textView.text = context.getString(textId)
        // Assigning the params back asks for a new layout, so the new size and margins are
        // applied.
        animated.layoutParams = params
        animated.setAnimation(animation)
        animated.prepareAnimation()
        animated.play(true)
    }
}
