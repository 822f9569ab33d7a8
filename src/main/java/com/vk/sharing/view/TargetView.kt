/*
 * Draws one wall choice as a vertical column, a 48dp photo above a one-line name 64dp wide.
 * setTarget fills it from a Target and tints the background when that target is selected.
 */
package com.vk.sharing.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.vk.sharing.target.Target

/** One wall to post to in a list: its photo and name; the chosen one is marked. */
class TargetView(context: Context) : LinearLayout(context) {
    private val photoView = VKImageView(context)
    private val nameView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val size = Screen.dp(48)
        addView(photoView, LayoutParams(size, size))
        nameView.maxLines = 1
        nameView.textSize = 12f
        addView(nameView, LayoutParams(Screen.dp(64), LayoutParams.WRAP_CONTENT))
        setPadding(Screen.dp(4), Screen.dp(4), Screen.dp(4), Screen.dp(4))
    }

    fun setIconContentDescription(description: CharSequence?) {
        // Describes the photo for accessibility, apart from the name text.
        photoView.contentDescription = description
    }

    fun setTarget(target: Target) {
        photoView.load(target.photoUrl)
        nameView.text = target.name
        // Selection state also passes down to the child views, so state-dependent drawables in
        // them follow it.
        isSelected = target.selected
        // An unselected target sets a transparent background, so a reused view loses the tint of a
        // target shown earlier.
        setBackgroundColor(if (target.selected) Color.parseColor("#1F2688EB") else Color.TRANSPARENT)
    }
}
