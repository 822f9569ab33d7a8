/*
 * Builds a 56dp header row shown above a video, holding an owner or artist photo, a title and
 * subtitle, a verified badge, a subscribe toggle and a more button. The constructor inflates the
 * layout and tags each clickable child with a resource id. bind fills every child from a
 * VideoFile. setButtonsOnClickListener sends all four clickable children to one listener, which
 * tells them apart by tag. The title's inflated colors are kept so that bind can restore them
 * after a music video has forced the text white.
 */
package com.vk.libvideo.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.vk.bridges.AuthBridge
import com.vk.core.util.Screen
import com.vk.core.util.TimeUtils
import com.vk.core.utils.CustomImageUtils
import com.vk.core.utils.VerifyInfoHelper
import com.vk.core.utils.VideoFormatter
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.libvideo.R

class VideoHeaderView : RelativeLayout {
    private val userPhoto: VKImageView
    private val subscribeButton: ImageView
    private val profileView: View
    private val verifiedIcon: View
    private val moreButton: View
    private val title: TextView
    private val subtitle: TextView
    /**
     * Title colors captured right after inflation. A later non-music bind restores them after a
     * music bind set the title white, so each branch of bind resets what the other one changed.
     */
    private val defaultTitleColors: ColorStateList

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.video_header_view, this, true)

        // Fixed 56dp height, given as LinearLayout params.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Screen.dp(56))
        userPhoto = findViewById(R.id.user_photo)
        profileView = findViewById(R.id.profile)
        title = findViewById(R.id.title)
        defaultTitleColors = title.textColors
        subtitle = findViewById(R.id.subtitle)

        verifiedIcon = findViewById(R.id.verified)
        subscribeButton = findViewById(R.id.subscribe)
        moreButton = findViewById(R.id.more)

        // The photo and the profile view share the R.id.profile tag, so a shared listener handles
        // a tap on either one the same way.
        subscribeButton.tag = R.id.subscribe
        userPhoto.tag = R.id.profile
        profileView.tag = R.id.profile
        moreButton.tag = R.id.more
    }

    fun bind(file: VideoFile) {
        // The more button is hidden only when owner actions are off and the current user owns the
        // video. For example, ownerActionsEnabled false on someone else's video still shows it.
        val hideMoreButton = !file.ownerActionsEnabled && AuthBridge.get().isCurrentUser(file.ownerId)
        moreButton.setVisible(!hideMoreButton)

        // A music video gets a formatted title and subtitle and an artist image sized to the
        // photo's current width. Any other video shows the owner's name, the formatted date and
        // the owner photo.
        if (file is MusicVideoFile) {
            title.setTextColor(Color.WHITE)
            title.text = VideoFormatter.formatTitle(title.context, file, R.attr.text_secondary)
            subtitle.text = VideoFormatter.formatSubtitle(file)
            CustomImageUtils.applyPlaceholder(userPhoto, "artist_not_transparent")
            val url = VideoFormatter.getArtistImageUrl(file, userPhoto.width)
            userPhoto.load(url)
        } else {
            title.setTextColor(defaultTitleColors)
            title.text = file.ownerName
            subtitle.text = TimeUtils.formatDate(file.date)
            userPhoto.load(file.ownerPhoto)
        }

        if (file.verifyInfo.isVerified) {
            // Official accounts get the normal color theme and all other verified ones get the
            // white theme.
            val drawable = if (file.verifyInfo.isOfficial) {
                VerifyInfoHelper.createDrawable(file.verifyInfo, context, VerifyInfoHelper.ColorTheme.normal)
            } else {
                VerifyInfoHelper.createDrawable(file.verifyInfo, context, VerifyInfoHelper.ColorTheme.white)
            }
            verifiedIcon.background = drawable
            verifiedIcon.visibility = View.VISIBLE
        } else {
            verifiedIcon.visibility = View.GONE
        }

        // The icon follows the subscription state, while visibility depends only on canSubscribe,
        // so the icon is updated even when the button is hidden.
        subscribeButton.setImageResource(if (file.isSubscribed()) R.drawable.ic_user_added_outline_24 else R.drawable.ic_user_add_outline_24)
        subscribeButton.visibility = if (file.canSubscribe) View.VISIBLE else View.GONE
    }

    /**
     * One listener serves the subscribe, profile, more and photo views, and it must branch on the
     * clicked view's tag.
     */
    fun setButtonsOnClickListener(listener: View.OnClickListener) {
        subscribeButton.setOnClickListener(listener)
        profileView.setOnClickListener(listener)
        moreButton.setOnClickListener(listener)
        userPhoto.setOnClickListener(listener)
    }
}
