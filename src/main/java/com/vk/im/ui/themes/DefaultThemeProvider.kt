/*
 * Builds the Default dialog theme from theme attributes rather than assets. For every VKTheme, it
 * resolves colours from that theme's context into a DialogThemeImpl. getThemes wraps the result in
 * a one-entry map. The theme and the map are each built lazily, once, and the map holds the same
 * theme instance.
 */
package com.vk.im.ui.themes

import android.content.Context
import android.util.SparseIntArray
import com.vk.core.extensions.set
import com.vk.core.ui.themes.VKTheme
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.get
import com.vk.im.engine.R
import com.vk.im.engine.j.DialogThemesProvider
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.engine.models.dialogs.DialogTheme
import com.vk.im.engine.models.dialogs.DialogThemeImpl
import com.vk.im.engine.models.dialogs.DialogThemeName

class DefaultThemeProvider(themeHelper: VKThemeHelper) : DialogThemesProvider {

    private val defaultThemeLazy = lazy { buildDefaultTheme(themeHelper) }
    /**
     * This calls getDefaultTheme, so the first getThemes call also builds the default theme, and
     * both lazies share one object.
     */
    private val themesLazy = lazy { mapOf<DialogThemeName, DialogTheme>(DialogThemeName.Default to getDefaultTheme()) }

    /**
     * Resolves every bubble colour from the given themed context. Only the four background fields
     * (normal, pressed, wallpaper and wallpaper pressed) differ between incoming and outgoing
     * bubbles; all the others read the same attributes for both sides.
     */
    private fun createBubbleColors(context: Context, isIncoming: Boolean): BubbleColors = BubbleColors(
            linkMessagePrivateMark = context[R.attr.accent],
            attach = context[R.attr.im_attach_tint],
            text = context[R.attr.text_primary],
            link = context[R.attr.text_link],
            placeholder = context[R.attr.text_placeholder],
            textOverBackground = context[R.attr.text_primary],
            mediaTime = context[R.attr.text_secondary],
            footer = context[R.attr.text_tertiary],
            authorName = context[R.attr.im_text_name],
            forwardedAuthorLineColor = context[R.attr.im_forward_line_tint],
            forwardedSeparatorLineColor = context[R.attr.im_forward_line_tint],
            bubbleBackground = if (isIncoming) context[R.attr.im_bubble_incoming] else context[R.attr.im_bubble_outgoing],
            bubblePressedBackground = if (isIncoming) context[R.attr.im_bubble_incoming_highlighted] else context[R.attr.im_bubble_outgoing_highlighted],
            buttonBackground = context[R.attr.accent],
            giftBackground =  context[R.attr.im_bubble_gift_background],
            giftPressedBackground =  context[R.attr.im_bubble_gift_background_highlighted],
            wallpaperBubbleBackground = if (isIncoming) context[R.attr.im_bubble_wallpaper_incoming] else context[R.attr.im_bubble_wallpaper_outgoing],
            wallpaperBubblePressedBackground = if (isIncoming) context[R.attr.im_bubble_wallpaper_incoming_highlighted] else context[R.attr.im_bubble_wallpaper_outgoing_highlighted],
            bubbleDivider = context[R.attr.separator_alternate],
            bubbleExpiringBackground = context[R.attr.im_bubble_expiring],
            bubbleExpiringPressedBackground = context[R.attr.im_bubble_expiring_highlighted],
            bubbleArchivedNotifyLabelColor = context[R.attr.im_bubble_sending_status_tint_color]
    )

    private fun buildDefaultTheme(themeHelper: VKThemeHelper): DialogTheme {
        // Each VKTheme value becomes one map key, paired with colours resolved from a context
        // themed for that value.
        return DialogTheme(DialogThemeName.Default, VKTheme.values()
                .map { theme ->
                    val context = VKThemeHelper.getThemedContext(theme)
                    // The extra colours are keyed by attribute id, so a lookup of R.attr.accent
                    // returns the accent resolved for this theme.
                    val additionalColors = SparseIntArray().apply {
                        this[R.attr.accent] = context[R.attr.accent]
                        this[R.attr.header_tint] = context[R.attr.header_tint]
                        this[R.attr.header_text] = context[R.attr.header_text]
                        this[R.attr.toolbar_title_textColor] = context[R.attr.toolbar_title_textColor]
                    }
                    theme to DialogThemeImpl(additionalColors,
                            // The own (outgoing) bubbles are the primary colours, as pickBubbleColors reads them.
                            secondaryColors = listOf(createBubbleColors(context, true)),
                            primaryColors = listOf(createBubbleColors(context, false))
                    )
                }
                .toMap()
        )
    }

    override fun getThemes(): Map<DialogThemeName, DialogTheme> = themesLazy.value

    /**
     * The first call resolves colours for all themes, and later calls return the cached instance.
     */
    fun getDefaultTheme(): DialogTheme = defaultThemeLazy.value
}
