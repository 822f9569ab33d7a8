/*
 * Shows a video's action link as a tinted icon, optionally followed by its snippet text. bind
 * chooses the icon and accessibility label from the link's type string. It shows the text only
 * when asked and when the text is non-empty, and sets the right padding to match. onMeasure caps
 * the view's width at 198dp whatever width its parent offers.
 */
package com.vk.libvideo.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.extensions.setPaddingRight
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.dto.common.VideoFile
import com.vk.extensions.setVisible
import com.vk.libvideo.R

/**
 * Вьюха с иконкой и текстом ссылки [VideoFile.actionLink]
 */
class ActionLinkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val iconView: ImageView
    private val textView: TextView

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.action_link_view, this)

        iconView = findViewById(R.id.action_link_icon)
        textView = findViewById(R.id.action_link_text)

        fitsSystemWindows = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's width spec is discarded. Even if the parent gives EXACTLY 400px, the view
        // is measured with AT_MOST 198dp, and the heightMeasureSpec passes through unchanged.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(MAX_WIDTH, MeasureSpec.AT_MOST),
            heightMeasureSpec
        )
    }

    /**
     * Биндим данные
     */
    fun bind(videoFile: VideoFile?, showText: Boolean) {
        iconView.setImageDrawable(getIconForType(videoFile?.actionLink?.type))

        // A null video, link or snippet sets empty text rather than null.
        textView.setText(videoFile?.actionLink?.snippet?.text ?: "")
        // The text is visible only when both hold. For example, showText true with an empty
        // snippet text hides it, and showText false hides even non-empty text.
        val isTextVisible = showText && videoFile?.actionLink?.snippet?.text.isNullOrEmpty().not()
        textView.setVisible(isTextVisible)

        // The 5dp right padding is added only when text follows the icon, and it is reset to 0
        // otherwise.
        setPaddingRight(
            if (isTextVisible) Screen.dp(5) else 0
        )

        // Types with an icon but no label, such as "group", "article" or "app", leave
        // contentDescription null.
        contentDescription = getLabelForType(videoFile?.actionLink?.type)
    }

    /**
     * Возвращаем описание вью, в зависимости от типа кнопки
     */
    private fun getLabelForType(type: String?): CharSequence? {
        val labelRes = when (type) {
            "user" -> R.string.live_broadcast_link_open_user
            "post" -> R.string.live_broadcast_link_open_post
            "poll" -> R.string.live_broadcast_link_open_poll
            "link" -> R.string.live_broadcast_link_open_link
            "product" -> R.string.live_broadcast_link_open_product
            else -> null
        }

        return labelRes?.let { context.getString(it) }
    }

    /**
     * Задаем иконку в зависимости от типа кнопки
     */
    private fun getIconForType(type: String?): Drawable {
        // A null or unknown type falls back to the link icon. Every icon is tinted with the
        // media_overlay_button_foreground theme attribute.
        return VKThemeHelper.tintedDrawable(
            when (type) {
                "user" -> R.drawable.ic_user_16
                "group" -> R.drawable.ic_users_16
                "post" -> R.drawable.ic_newsfeed_16
                "poll" -> R.drawable.ic_poll_16
                "link" -> R.drawable.ic_link_16
                "product" -> R.drawable.ic_market_16
                "article" -> R.drawable.ic_article_16
                "app" -> R.drawable.ic_services_16
                else -> R.drawable.ic_link_16
            },
            R.attr.media_overlay_button_foreground
        )!!
    }

    companion object {
        /**
         * Computed on first use, so the dp conversion runs once.
         */
        private val MAX_WIDTH by lazy { Screen.dp(198) }
    }
}
