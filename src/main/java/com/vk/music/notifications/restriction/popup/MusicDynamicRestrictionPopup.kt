/*
 * Shows a restriction message as a popup built from optional parts. The two factories choose the
 * image source. create has a drawable and no URL; createWithImage passes a URL with
 * music_dynamic_stop as the drawable, and no secondary button or tint. bindViews must run before
 * initViews, since the lateinit views throw if read first. Each visible button runs its action, or
 * else opens its link, and then closes the popup.
 */
package com.vk.music.notifications.restriction.popup

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.facebook.drawee.view.SimpleDraweeView
import com.vk.common.links.LinkProcessor
import com.vk.extensions.setVisible
import com.vk.music.R
import com.vk.music.notifications.inapp.InAppNotificationManager
import com.vk.music.notifications.inapp.PopupNotification

/**
 * A restriction popup: an image (a drawable, or the server's image), a title, an optional text
 * and up to two buttons. A button runs its action (or opens its link) and closes the popup.
 */
class MusicDynamicRestrictionPopup private constructor(
    @DrawableRes private val imageRes: Int,
    private val imageUrl: String?,
    private val title: String?,
    private val text: String?,
    private val primary: MusicDynamicPopupButton?,
    private val secondary: MusicDynamicPopupButton?,
    @AttrRes private val imageBackgroundTint: Int
) : PopupNotification() {

    override val layoutRes = R.layout.music_dynamic_restriction_popup

    private lateinit var imageView: SimpleDraweeView
    private lateinit var titleView: TextView
    private lateinit var textView: TextView
    private lateinit var primaryView: TextView
    private lateinit var secondaryView: TextView

    override fun bindViews(view: View) {
        imageView = view.findViewById(R.id.music_popup_image)
        titleView = view.findViewById(R.id.music_popup_title)
        textView = view.findViewById(R.id.music_popup_text)
        primaryView = view.findViewById(R.id.music_popup_primary)
        secondaryView = view.findViewById(R.id.music_popup_secondary)
    }

    override fun initViews(view: View) {
        // A non-null URL wins; imageRes is used only when there is none.
        if (imageUrl != null) {
            imageView.setImageURI(imageUrl)
        } else {
            imageView.setActualImageResource(imageRes)
        }
        // 0 means no tint. Otherwise the attribute is resolved in the popup's theme and its data
        // used as the colour; if the theme lacks the attribute, the background is left as it is.
        if (imageBackgroundTint != 0) {
            val value = android.util.TypedValue()
            if (view.context.theme.resolveAttribute(imageBackgroundTint, value, true)) {
                imageView.backgroundTintList = ColorStateList.valueOf(value.data)
            }
        }
        titleView.text = title
        textView.text = text
        // Hidden when null or empty, so a popup without text shows only its title.
        textView.setVisible(!text.isNullOrEmpty())
        bindButton(primaryView, primary)
        bindButton(secondaryView, secondary)
    }

    private fun bindButton(view: TextView, button: MusicDynamicPopupButton?) {
        // Hidden for a null button or one with no text. A null button also leaves the view's text
        // and listener untouched.
        view.setVisible(button != null && !button.text.isNullOrEmpty())
        button ?: return
        view.text = button.text
        view.setOnClickListener {
            val action = button.onPrimaryClicked
            // The action takes precedence; the link is opened only when the button has no action.
            if (action != null) action() else LinkProcessor.openLink(it.context, button.link)
            // The popup is closed after either path.
            InAppNotificationManager.close(this)
        }
    }

    companion object {
        @JvmStatic
        fun create(
            @DrawableRes imageRes: Int,
            title: String?,
            text: String? = null,
            primary: MusicDynamicPopupButton? = null,
            secondary: MusicDynamicPopupButton? = null,
            @AttrRes imageBackgroundTint: Int = 0
        ) = MusicDynamicRestrictionPopup(imageRes, null, title, text, primary, secondary, imageBackgroundTint)

        /**
         * A null image leaves the URL unset, so the fallback drawable shows instead.
         */
        @JvmStatic
        fun createWithImage(
            image: String?,
            title: String?,
            text: String?,
            primary: MusicDynamicPopupButton?
        ) = MusicDynamicRestrictionPopup(R.drawable.music_dynamic_stop, image, title, text, primary, null, 0)
    }
}
