/*
 * Shows one recommended profile card and records that the card was seen. The init block makes the
 * whole card clickable and recolors the divider icon with the theme's header_icon color. bind runs
 * the parent binding first, and only when a profile is present does it hand photos to the
 * subclass, switch between the avatar and the status text, and log a view event. The view event is
 * sent at most once per profile, ref and track code while the key stays marked as tracked.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.TimeUtils
import com.vk.dto.common.RecommendedProfile
import com.vk.dto.user.UserProfile
import com.vk.dto.user.UserProfileExt
import com.vk.extensions.findView
import com.vtosters.lite.R
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.data.Analytics.Event

abstract class BaseRecommendedProfileHolder(
    @LayoutRes layoutId: Int,
    parent: ViewGroup
) : AbstractRecommendedProfileHolder(layoutId, parent),
    View.OnClickListener {

    val avatar: ImageView
    val avatarContainer: FrameLayout
    private val statusView: TextView

    init {
        itemView.setOnClickListener(this)
        avatar = itemView.findView<ImageView>(R.id.avatar)
        avatarContainer = itemView.findView<FrameLayout>(R.id.avatar_container)
        statusView = itemView.findView<TextView>(R.id.status)
        val divider = itemView.findView<TextView>(R.id.divider)
        val iconRes = ContextCompat.getDrawable(parent.context, R.drawable.ic_circles_24)
        val color = VKThemeHelper.resolveColor(R.attr.header_icon)
        // The divider icon is set only when both the drawable and the divider view resolve.
        if (iconRes != null && divider != null) {
            divider.setCompoundDrawablesRelativeWithIntrinsicBounds(
                RecoloredDrawable(iconRes, color), null, null, null
            )
        }
    }

    override fun bind(data: RecommendedProfile) {
        super.bind(data)
        val profile = data.getProfile()
        if (profile != null) {
            setPhotoUrls(profile.photoUrls)
            bindStatus(profile)
            // referrer comes from the parent holder, and it becomes part of the analytics key and
            // payload.
            trackView(profile, referrer)
        }
    }

    abstract fun setPhotoUrls(photoUrls: Array<String>)

    private fun bindStatus(profile: UserProfile) {
        // The status text replaces the avatar when the relation is 2 or -2, any positive value, or
        // 0 with the profile already a friend. For example, relation 1 shows the status, relation
        // -1 shows the avatar, and relation 0 with a non-friend shows the avatar.
        val eventStatus: Int = UserProfileExt.getRelation(profile)
        var showEventLostIcon = false
        if (eventStatus == 0) {
            showEventLostIcon = profile.isFriend
        } else if (eventStatus > 0) {
            showEventLostIcon = true
        }
        if (eventStatus == 2 ||
            eventStatus == -2 ||
            showEventLostIcon
        ) {
            avatarContainer.setVisibility(View.GONE)
            statusView.setVisibility(View.VISIBLE)
        } else {
            avatarContainer.setVisibility(View.VISIBLE)
            statusView.setVisibility(View.GONE)
        }
        // The text is chosen from friendStatus, not from the relation above. Any other value
        // leaves the view's current text as it is.
        when (profile.friendStatus) {
            -1, 0, 3 -> statusView.setText(R.string.events_going_status)
            1, 2 -> statusView.setText(R.string.events_invitation)
            else -> {
            }
        }
    }

    companion object {
        private fun trackView(profile: UserProfile, ref: String?) {
            val timestamp: Int = TimeUtils.currentTime()
            // The key combines uid, ref and track code. After an event is sent, the key is marked
            // for 24 h (86,400,000 ms), and isTracked then skips further events for that key. The
            // payload has the form uid|timestamp||ref||trackCode.
            val eventId = "friend_recomm_view:" + profile.uid + ':' + ref + ':' + profile.trackCode
            if (!Analytics.isTracked(eventId)) {
                val info = profile.uid.toString() + "|" + timestamp + "||" + ref + "||" + profile.trackCode
                val event: Event = Analytics.track("show_user_rec")
                event.unique()
                event.forced()
                event.putParam("user_ids", info)
                event.commit()
                Analytics.markTracked(eventId, (24 * 60 * 60 * 1000).toLong())
            }
        }
    }

}
