/*
 * A horizontal row holding a text and a small spinner, of which setLoading keeps exactly one
 * visible. The caller sets the text and turns loading on and off around its request.
 */
package com.vtosters.lite

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.core.util.Screen

/** The "show more comments" row: its text, or a spinner while the comments load. */
class LoadMoreCommentsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val textView = TextView(context).apply {
        setTextColor(0xFF2A5885.toInt())
        textSize = 14f
    }
    /**
     * The spinner starts hidden, so a new row shows only its text until setLoading(true).
     */
    private val progress = ProgressBar(context).apply { visibility = View.GONE }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // Sizes are given in dp and converted by Screen.dp, so on any screen density the row is at
        // least 44dp tall, with 12dp padding at the sides.
        minimumHeight = Screen.dp(44)
        setPadding(Screen.dp(12), 0, Screen.dp(12), 0)
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(progress, LayoutParams(Screen.dp(20), Screen.dp(20)))
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    fun setLoading(loading: Boolean) {
        textView.visibility = if (loading) View.GONE else View.VISIBLE
        progress.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
