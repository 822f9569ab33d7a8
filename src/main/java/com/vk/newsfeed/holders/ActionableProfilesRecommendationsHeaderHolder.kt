/*
 * Header card for a block of recommended profiles in the feed. bind shows the header's title and
 * subtitle, plus an avatar whose URL is the image size closest in area to a 36dp square. A tap on
 * the card runs the header's action, or opens the AuthBridge URL in-app when there is none. The
 * menu button offers one item, which sends an ignore request for the block and posts the item on
 * the newsfeed event bus. Image picking uses one comparator held in the companion, and each pick
 * resets its target area.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.bridges.AuthBridge
import com.vk.common.links.openUrl
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.ActionableProfilesRecommendations
import com.vk.extensions.handle
import com.vk.extensions.isClickLocked
import com.vk.imageloader.ImageScreenSize
import com.vk.imageloader.view.VKCircleImageView
import com.vk.medianative.R
import com.vk.newsfeed.controllers.NewsfeedController
import com.vtosters.lite.api.newsfeed.NewsfeedIgnoreItem
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.ui.OverlayLinearLayout
import kotlin.math.abs

class ActionableProfilesRecommendationsHeaderHolder(parent: ViewGroup) : BaseNewsEntryHolder<ActionableProfilesRecommendations>(R.layout.news_holiday_recommendations_profiles_header, parent), View.OnClickListener {
    private val avatar: VKCircleImageView = itemView.findViewById(R.id.avatar)
    private val menuContainer: OverlayLinearLayout
    private val titleView: TextView
    private val subtitleView: TextView
    private val menuButton: ImageView
    override fun onClick(v: View?) {
        // Clicks are dropped while clicks are locked. Any click that is not on the menu button,
        // which here means the menu container, runs the header action.
        if (!isClickLocked()) {
            if (v != null && v.id == R.id.menu) {
                showMenu(v)
            } else {
                openAction()
            }
        }
    }

    private fun showMenu(v: View) {
        val builder = ActionsPopup.Builder(v, true)
        builder.addItem(R.string.ignore_recommendations) { ignoreFromHolder() }
        builder.show()
    }

    private fun ignoreFromHolder() {
        val uid = VKAccountManager.getCurrent().uid
        val referrer = item?.trackData?.getTrackCode()
        // The current user's uid fills both uid arguments, and the track code goes along when the
        // item carries one.
        val request = NewsfeedIgnoreItem("holiday_friends", uid, uid, referrer)
        request.silent()
        request.execute()
        // Fired with event code 100 and this item, after the ignore request has been started.
        NewsfeedController.eventBus().fire(100, item)
    }

    private fun openAction() {
        val action = item!!.header.action
        if (action != null) {
            action.handle(parent.getContext())
        } else {
            openUrl(parent.getContext(), AuthBridge.get().url, null, ref = "feed_holiday_recommendations_block", forceInApp = true)
        }
    }

    override fun bind(item: ActionableProfilesRecommendations) {
        val image = item.header.image
        // With no header image the avatar is loaded with null.
        avatar.load(if (image != null) pickImageUrl(image, IMAGE_SIZE_PX, IMAGE_SIZE_PX) else null)
        titleView.setText(item.header.title)
        subtitleView.setText(item.header.subtitle)
    }

    // Orders image sizes by how close their area is to the target area.
    private class TargetSizeComparator : java.util.Comparator<ImageSize> {
        private var targetArea = ImageScreenSize.SIZE_36DP.area
        override fun compare(o1: ImageSize, o2: ImageSize): Int {
            val area1 = o1.getWidth() * o1.getHeight()
            val area2 = o2.getWidth() * o2.getHeight()
            // A smaller distance to the target sorts first. With a target of 10000 (100x100),
            // 80x80 gives |10000-6400| = 3600 and 120x120 gives 4400, so 80x80 comes first.
            return abs(targetArea - area1) - abs(targetArea - area2)
        }

        fun setTargetArea(targetArea: Int) {
            this.targetArea = targetArea
        }
    }

    private companion object {
        private val IMAGE_SIZE_PX = Screen.dp(36)
        private val SIZE_COMPARATOR = TargetSizeComparator()

        private fun pickImageUrl(from: Image, width: Int, height: Int): String? {
            // The comparator is shared, so its target must be set before each search. The 36dp
            // default only applies until the first call.
            SIZE_COMPARATOR.setTargetArea(width * height)
            // Sizes with a zero dimension or no URL are dropped. If none remain, minWithOrNull
            // gives null.
            return from.images.filter { it.getHeight() > 0 && it.getWidth() > 0 && !it.url.isNullOrEmpty() }
                .minWithOrNull(SIZE_COMPARATOR)?.url
        }
    }

    init {
        menuContainer = itemView.findViewById(R.id.menu_container)
        titleView = itemView.findViewById(R.id.title)
        subtitleView = itemView.findViewById(R.id.subtitle)
        menuButton = itemView.findViewById(R.id.menu)
        menuContainer.setOnClickListener(this)
        menuButton.setOnClickListener(this)
        val drawable = VKThemeHelper.recoloredDrawable(R.drawable.ic_chevron_16, R.attr.accent)
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first. This
        // keeps the intrinsic size but moves the chevron 1dp down.
        drawable.setBounds(0, Screen.dp(1), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + Screen.dp(1))
        subtitleView.setCompoundDrawables(null, null, drawable, null)
    }
}
