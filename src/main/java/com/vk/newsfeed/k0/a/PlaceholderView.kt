/*
 * Vertical, centred layout that inflates its content, fills its parent and exposes its title text
 * and button for a holder to fill. While measuring, it shows its image only when it is given more
 * height than width.
 */
package com.vk.newsfeed.k0.a

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen

class PlaceholderView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    private val image: ImageView
    val text: TextView
    val button: TextView

    init {
        LayoutInflater.from(context).inflate(2131559865, this, true)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Screen.dp converts 32 dp to pixels, used as equal padding on all four sides.
        val dp = Screen.dp(32f)
        setPadding(dp, dp, dp, dp)
        image = findViewById(2131364105) as ImageView // R.id.newsfeed_placeholder_image
        text = findViewById(2131364106) as TextView // R.id.newsfeed_placeholder_title_text
        button = findViewById(2131364104) as TextView // R.id.newsfeed_placeholder_find_button
        // Default params fill the parent; a holder may still change the height on bind.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        // A spec of size 0 leaves the image as it was, so the last known visibility is kept.
        if (width > 0 && height > 0) {
            // Example: 1080x1920 shows the image, while 1920x1080 or equal sides hide it; this is
            // set before super.onMeasure so the change counts in the same pass.
            image.visibility = if (width < height) View.VISIBLE else View.GONE
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
