/*
 * Lays out a saved item's tags as a horizontal row of tappable text chips, rebuilt from scratch on
 * each setTags call.
 */
package com.vk.fave.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.fave.entities.FaveTag

/** The tags of a saved item in a row, each a chip; a tap on a chip goes to [setClickByTag]'s action. */
class FaveTagViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Read when a chip is tapped, not when it is made, so setClickByTag may be called before or
     * after setTags and still reaches every chip.
     */
    private var onTagClick: ((FaveTag) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setClickByTag(action: (FaveTag) -> Unit) {
        onTagClick = action
    }

    fun setTags(tags: List<FaveTag>) {
        // The old chips are removed first, so a second setTags call replaces the row rather than
        // adding to it; an empty list leaves the row empty.
        removeAllViews()
        val padding = Screen.dp(8)
        for (tag in tags) {
            addView(TextView(context).apply {
                text = tag.name
                // Horizontal padding is 8dp and vertical padding is half of that, 4dp.
                setPadding(padding, padding / 2, padding, padding / 2)
                setTextColor(0xFF2A5885.toInt())
                setOnClickListener { onTagClick?.invoke(tag) }
            })
        }
    }
}
