/*
 * Tints the view's background gray in the light theme and removes the tint in the dark theme. The
 * choice is made once at construction and again whenever applyTheme is called.
 */
package com.vk.newsfeed.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vtosters.lite.R

class ProductBrandLogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Themable {

    /**
     * Resolved once from the construction context.
     */
    private val grayTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray_100))
    init {
        updateTint()
    }

    private fun updateTint() {
        // The layout editor preview keeps whatever tint the XML gives.
        if (!isInEditMode) {
            // Null removes the tint, so the background drawable shows its own colors.
            backgroundTintList = if (!VKThemeHelper.isDarkTheme()) grayTint else null
        }
    }

    override fun applyTheme() {
        updateTint()
    }
}
