/*
 * Adds a square remove button to a preview's layout and toggles its visibility; the button is
 * built hidden and added only once, when the holder is made.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.extensions.setVisible
import com.vtosters.lite.R

/**
 * The remove button laid over an attachment's preview in the composer (top right of [layout]);
 * shown while the preview is active, its tap goes to [listener].
 */
class PostingOverlayHolder(layout: ViewGroup, listener: View.OnClickListener) {

    private val removeView = TextView(layout.context).apply {
        id = R.id.attach_remove_button
        text = "\u2715"
        contentDescription = context.getString(R.string.posting_attachment_remove)
        gravity = Gravity.CENTER
        setOnClickListener(listener)
        setVisible(false)
    }

    init {
        // The button is 32 dp square, converted to pixels, and its gravity pins it to the top end
        // corner, which a FrameLayout parent honours.
        val size = Screen.dp(32)
        layout.addView(removeView, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
    }

    /** Shows or hides the remove button. */
    fun setActive(active: Boolean) {
        removeView.setVisible(active)
    }
}
