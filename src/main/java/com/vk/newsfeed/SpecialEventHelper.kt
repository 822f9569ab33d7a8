/*
 * Inflates the event popup layout and fills it from a popup and one of its texts. It sets
 * background and corner images by theme and screen width; the author's avatar, name, subtitle and
 * emoji-processed text; up to three friend photos with a friends line; and the button title. It
 * returns null when the activity is null or inflation gives null. The text fields are left unset
 * when text is null, and the friends panel is hidden when there is no friends data or its text is
 * empty.
 */
package com.vk.newsfeed

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.view.PhotoStripView
import com.vk.dto.newsfeed.Owner
import com.vk.dto.stickers.SpecialEvent
import com.vk.emoji.Emoji
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKCircleImageView
import com.vk.medianative.R
import kotlin.math.min
import me.grishka.appkit.utils.V

object SpecialEventHelper {

    fun createPopupView(activity: Activity?, popup: SpecialEvent.Popup, text: SpecialEvent.Popup.Text?): View? {
        if (activity == null) {
            return null
        }

        val view = LayoutInflater.from(activity).inflate(R.layout.event_popup, null)
        if (view != null) {
            val avatar = view.findViewById<VKCircleImageView>(R.id.avatar)
            val title = view.findViewById<TextView>(R.id.title)
            val subtitle = view.findViewById<TextView>(R.id.subtitle)
            val textView = view.findViewById<TextView>(R.id.text)

            val photoStrip = view.findViewById<PhotoStripView>(R.id.photo_strip)
            val friendsCount = view.findViewById<TextView>(R.id.friends_count)
            val friendsPanel = view.findViewById<View>(R.id.friends_panel)
            val button = view.findViewById<Button>(R.id.button)

            val background = view.findViewById<ImageView>(R.id.background)
            val decorCorner = view.findViewById<ImageView>(R.id.corner)

            val metrics = DisplayMetrics()
            (activity.getSystemService("window") as WindowManager).defaultDisplay.getMetrics(metrics)
            // Screen width, capped at 480dp
            val screenWidth =
                if (metrics.widthPixels < V.dp(480f)) metrics.widthPixels else V.dp(480f)

            // The capped width picks the full-size background at 360 or more and the small one
            // below that, each with a dark-theme variant. For example, a screen 320 pixels wide
            // yields at most 320, so the small image is used.
            if (screenWidth >= 360) {
                background.setImageResource(if (VKThemeHelper.isDarkTheme()) R.drawable.ic_event_popup_dark else R.drawable.ic_event_popup)
            } else {
                background.setImageResource(if (VKThemeHelper.isDarkTheme()) R.drawable.ic_event_popup_dark_small else R.drawable.ic_event_popup_small)
            }
            decorCorner.setImageResource(if (VKThemeHelper.isDarkTheme()) R.drawable.ic_event_popup_corner_dark else R.drawable.ic_event_popup_corner)

            if (text != null) {
                avatar?.load(text.owner?.photo)
                title?.text = text.owner?.name
                subtitle?.text = text.subtitle
                // Hides the subtitle view when the subtitle is null or empty, rather than showing
                // a blank line.
                subtitle?.setVisible(!text.subtitle.isNullOrEmpty())

                textView?.text = Emoji.getInstance().replaceEmoji(text.text)

            }

            val friendsEducation = popup.friends

            if (friendsEducation != null) {
                // Loads at most three photos: with five owners the strip gets count 3 and loads
                // owners 0 to 2, and with no owners it gets count 0.
                val photoStripCount = min(3, friendsEducation.owners.size)

                photoStrip?.setCount(photoStripCount)

                for (i in 0 until photoStripCount) {
                    val owner: Owner = friendsEducation.owners[i]
                    photoStrip?.load(i, owner.photo)
                }
                photoStrip?.setOverlapOffset(0.8f)
                // The friends text is set only in the visible branch. When it is empty the panel
                // is hidden, although the photo strip has already been loaded.
                friendsPanel?.visibility =
                    if (friendsEducation.text.isNullOrEmpty()) View.GONE else {
                        friendsCount?.text = friendsEducation.text
                        View.VISIBLE
                    }
            } else {
                friendsPanel?.visibility = View.GONE
            }
            button?.text = popup.button?.title
            return view
        }
        return null
    }

}
