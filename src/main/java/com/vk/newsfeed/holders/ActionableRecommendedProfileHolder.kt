/*
 * Extended recommended-profile card that adds up to two action buttons under the shared avatar,
 * name and badge. Two TextViews are built once in the constructor and added to the buttons
 * container. Each bind shows as many of them as the item has buttons, styles each one as a
 * fixed-size text button or an icon button, and wires its click to the button's link action. The
 * subtitle shows the profile's first reason, and the avatar is requested at 144 instead of the
 * base size.
 */
package com.vk.newsfeed.holders

import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.extensions.setMarginEnd
import com.vk.core.extensions.setPaddingStart
import com.vk.core.extensions.setStartDrawable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.dto.common.ActionButton
import com.vk.dto.common.ActionableRecommendedProfile
import com.vk.dto.common.RecommendedProfile
import com.vk.extensions.handle
import com.vk.imageloader.view.VKSnippetImageView
import com.vk.medianative.R

class ActionableRecommendedProfileHolder(parent: ViewGroup?) : AbstractRecommendedProfileHolder(R.layout.profile_recommended_item_extended, parent), View.OnClickListener {
    private val buttonsContainer: ViewGroup = itemView.findViewById(R.id.action_buttons_container)
    private val actionButtons: Array<TextView>
    private fun bindActionButton(tv: TextView, button: ActionButton?) {
        // A null entry leaves the view with the style and text from an earlier bind, yet it stays
        // visible.
        if (button == null) return
        tv.setContentDescription(button.link.getTitle())
        // Only the "primary" style gets a labelled 82x30dp button. Every other style, null
        // included, becomes a 30x30dp icon-only button.
        when (button.link.style) {
            "primary" -> {
                tv.setLayoutParams(LinearLayout.LayoutParams(PRIMARY_WIDTH, PRIMARY_HEIGHT))
                // Set after setLayoutParams because that call replaces the params, which would
                // drop a margin set earlier.
                tv.setMarginEnd(Screen.dp(8.0f))
                tv.setText(button.link.getTitle())
                tv.setStartDrawable(null)
                tv.setPaddingStart(0)
            }
            else -> {
                tv.setLayoutParams(LinearLayout.LayoutParams(ICON_WIDTH, ICON_HEIGHT))
                tv.setMarginEnd(Screen.dp(8.0f))
                tv.setText("")
                // For example, an icon value of "add" gives ic_add_16. getIdentifier returns 0
                // when no such drawable exists, which leaves the button with no icon and no start
                // padding.
                val iconResName = "ic_" + button.icon + "_16"
                val iconId = tv.getResources().getIdentifier(iconResName, "drawable", tv.getContext().packageName)
                var icon: Drawable? = null
                if (iconId != 0) {
                    icon = ContextCompat.getDrawable(tv.getContext(), iconId)
                }
                if (icon != null) {
                    // The icon is tinted with the text's default color.
                    tv.setStartDrawable(RecoloredDrawable(icon, tv.getTextColors().defaultColor))
                    tv.setPaddingStart(Screen.dp(7))
                } else {
                    tv.setStartDrawable(null)
                    tv.setPaddingStart(0)
                }
            }
        }
    }

    public override fun bind(item: RecommendedProfile) {
        // Items that are not ActionableRecommendedProfile bind nothing at all, not even the base
        // avatar and name.
        if (item !is ActionableRecommendedProfile) return
        val subtitleView = subtitleView
        val recommendedUser = item.profile
        var visibility = View.GONE
        val info = recommendedUser
        if (info != null) {
            val why = info.reasons
            if (why != null && why.isNotEmpty()) {
                this.subtitleView.setText(item.profile?.reasons?.first())
                visibility = View.VISIBLE
            }
        }
        // When the profile is null or has no reasons, the subtitle is set to GONE but its old text
        // is kept.
        subtitleView.setVisibility(visibility)
        for (i in actionButtons.indices) {
            // Buttons past the second are never shown, since only two views exist.
            if (i < item.buttons.size) {
                actionButtons[i].setVisibility(View.VISIBLE)
                bindActionButton(actionButtons[i], item.buttons.get(i))
                actionButtons[i].setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The action is looked up at click time from the item captured here. Each
                        // bind replaces the listener, so a click always uses the latest item.
                        val action = item.buttons.get(i)?.link?.action
                        action.handle(itemView.getContext())
                    }
                })
            } else actionButtons[i].setVisibility(View.GONE)
        }
        super.bind(item)
    }

    override fun getImageSize(): Int {
        return 144
    }

    init {
        // Each view uses a context themed by ActionProfileButton. Padding and font padding are
        // cleared, so only the sizes and padding set in bindActionButton apply.
        actionButtons = Array<TextView>(2, { i ->
            val tv = TextView(ContextThemeWrapper(itemView.context, R.style.ActionProfileButton))
            tv.setPadding(0, 0, 0, 0)
            tv.setIncludeFontPadding(false)
            tv
        })
        container.setBackground(VKThemeHelper.themedDrawable(R.drawable.profile_recommendation_background))
        val imageView = imageView
        // Border color and type are applied only when the layout's avatar is a VKSnippetImageView.
        if (imageView is VKSnippetImageView) {
            imageView.setBorderColor(VKThemeHelper.resolveColor(R.attr.separator_alpha))
            imageView.setType(11)
        }
        // Added in index order, so actionButtons[0] comes first in the container.
        for (actionButton in actionButtons) buttonsContainer.addView(actionButton)
    }

    companion object {
        private val PRIMARY_WIDTH = Screen.dp(82.0f)
        private val ICON_WIDTH = Screen.dp(30.0f)
        private val PRIMARY_HEIGHT = Screen.dp(30.0f)
        private val ICON_HEIGHT = Screen.dp(30.0f)
    }
}
