/*
 * Looks the colour up on every draw rather than once, so text that is already set follows a theme
 * change when it is redrawn; UpdateAppearance marks the span as needing no new measuring.
 */
package core.ui.text.spans

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import com.vk.core.ui.themes.VKThemeHelper

/** Colours the text with the colour the current theme gives [colorAttr], looked up when drawn. */
class ForegroundDynamicColorSpan(private val colorAttr: Int) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(paint: TextPaint) {
        paint.color = VKThemeHelper.resolveColor(colorAttr)
    }
}
