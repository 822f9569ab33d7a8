/*
 * Draws a story attachment inside a message bubble, as either an image preview with title, time
 * and upload progress, or a compact expired-story snippet. onBind asks the inherited isVisibleTo
 * check which mode applies. It then sets view visibility, background and height in that order,
 * fills the branch-specific views, and finally applies selection and one-time dimming through
 * updateColorFilter. inflateView must run before any binding, because it assigns the lateinit
 * views and the context getter reads itemView. The lazily built drawables and filters also depend
 * on that context.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.vk.core.extensions.StringExt
import com.vk.extensions.onClick
import com.vk.extensions.setPaddingBottom
import com.vk.core.network.TimeProvider
import com.vk.core.util.Screen
import com.vk.core.util.getAttrColor
import com.vk.core.util.getAttrDimen
import com.vk.core.util.getColorCompat
import com.vk.core.util.getDrawableCompat
import com.vk.core.view.UploadProgressView
import com.vk.core.widget.FluidHorizontalLayout
import com.vk.extensions.setLayoutGravity
import com.vk.extensions.setVisible
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.drawables.RoundCornerColorDrawable
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.MsgImageSelectionColorFilter
import com.vk.im.ui.views.msg.MsgPartExpiredStorySnippet

class MsgPartStoryHolder : MsgPartBaseStoryHolder() {

    companion object {
        /**
         * Expired-snippet heights: the bottom padding set in updateHeight is the large or medium
         * height minus the small one, so 20dp or 14dp.
         */
        private val storyHeightLarge = Screen.dp(56)
        private val storyHeightMedium = Screen.dp(50)
        private val storyHeightSmall = Screen.dp(36)
    }

    /**
     * mutate() gives this drawable its own state, so the color filter that updateColorFilter sets
     * on it does not spread to other users of the same resource.
     */
    private val emptyBackground by lazy {
        RoundCornerColorDrawable(
            Color.TRANSPARENT,
            context.getAttrDimen(R.attr.im_msg_part_story_corner_radius)
        ).mutate()
    }
    private val transparentBlackBg by lazy {
        context.getDrawable(R.drawable.vkim_msg_part_transparent_black_bg)!!.mutate()
    }
    private val transparentBorderBg by lazy {
        context.getDrawable(R.drawable.vkim_msg_part_transparent_border_bg)!!.mutate()
    }
    /**
     * These are separate instances from the item backgrounds above, so the story info container
     * and the item view each hold their own drawable.
     */
    private val infoEmptyBackground by lazy {
        RoundCornerColorDrawable(Color.TRANSPARENT, context.getAttrDimen(R.attr.im_msg_part_story_corner_radius)).mutate()
    }
    private val infoTransparentBlackBg by lazy {
        context.getDrawable(R.drawable.vkim_msg_part_transparent_black_bg)!!.mutate()
    }
    /**
     * Black placeholder shown behind blurred active stories, chosen in bindImageWithBlur.
     */
    private val oneTimePlaceholder by lazy {
        RoundCornerColorDrawable(
            Color.BLACK,
            context.getAttrDimen(R.attr.im_msg_part_story_corner_radius)
        ).mutate()
    }
    /**
     * Default placeholder, set once in findViews and restored by bindImageWithoutBlur.
     */
    private val ordinalPlaceholder by lazy {
        RoundCornerColorDrawable(
            context.getColorCompat(R.color.vkim_msg_part_placeholder),
            context.getAttrDimen(R.attr.im_msg_part_story_corner_radius)
        ).mutate()
    }
    /**
     * Box blur with radius 25, applied only to active stories.
     */
    private val blurPostProcessor by lazy { IterativeBoxBlurPostProcessor(25) }
    private val selectionFilter by lazy { MsgImageSelectionColorFilter(context) }
    /**
     * DST_OVER paints the selection mask behind existing pixels, so it shows only through
     * transparent parts of the background.
     */
    private val transparentSelectionFilter by lazy {
        PorterDuffColorFilter(
            context.getColorCompat(R.color.vkim_msg_part_selection_mask),
            PorterDuff.Mode.DST_OVER
        )
    }
    /**
     * SRC_ATOP darkens the image's opaque pixels with 75% black and keeps their alpha; it is used
     * for unselected active stories from others.
     */
    private val oneTimeFilter by lazy {
        PorterDuffColorFilter(
            context.getColorCompat(R.color.black_alpha75),
            PorterDuff.Mode.SRC_ATOP
        )
    }
    /**
     * Darker 90% black variant used when such a story is also selected.
     */
    private val selectionForOneTimeFilter by lazy {
        PorterDuffColorFilter(
            context.getColorCompat(R.color.black_alpha90),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    private lateinit var itemView: FluidHorizontalLayout
    private lateinit var story: FrescoImageView
    private lateinit var oneTimeIcon: ImageView
    private lateinit var storyGradient: ImageView
    private lateinit var storyTitle: TextView
    private lateinit var storyInfoContainer: View
    private lateinit var storyInfoIcon: View
    private lateinit var storyInfoText: TextView
    private lateinit var uploadVc: UploadVc
    private lateinit var time: TextView
    private lateinit var expiredStoryView: MsgPartExpiredStorySnippet

    override val context: Context
        get() = itemView.context

    /**
     * Returns the root view only when the requested local id matches the bound attachment, so the
     * caller can tell whether this holder owns it.
     */
    override fun getPartView(attachLocalId: Int): FluidHorizontalLayout? {
        return if (attachLocalId == attach?.localId) itemView else null
    }

    /**
     * Passes the corner and visible-bounds update on to the upload progress controller.
     */
    override fun onCornersChanged(invalidatePart: Int, visibleTop: Int, visibleBottom: Int) {
        uploadVc.updateProgress(invalidatePart, visibleTop, visibleBottom)
    }

    /**
     * Filter table for the image: selected and one-time gives 90% black, unselected one-time gives
     * 75% black, selected ordinary gives the selection filter, and otherwise null clears any
     * earlier filter. Both backgrounds get the selection mask only when selected.
     */
    fun updateColorFilter(selected: Boolean) {
        // The == true comparison makes isMine false when bindArgs or currentMember is null.
        val isMine = bindArgs?.currentMember?.matchesMember(attach!!.owner) == true
        // One-time stories from other members are dimmed
        val showOneTime = attach?.isActive == true && !isMine
        val filterOneTime = when {
            selected && showOneTime -> selectionForOneTimeFilter
            !selected && showOneTime -> oneTimeFilter
            selected -> selectionFilter
            else -> null
        }
        val bgFilter = if (selected) transparentSelectionFilter else null
        // The item background is null in visible mode (see updateBackground), hence the safe call.
        itemView.background?.colorFilter = bgFilter
        storyInfoContainer.background.colorFilter = bgFilter
        story.setColorFilter(filterOneTime)
    }

    override fun inflateView(inflater: LayoutInflater, viewGroup: ViewGroup): View {
        // itemView must be assigned before findViews, because findViews reads context, which comes
        // from itemView.
        itemView = inflater.inflate(
            R.layout.vkim_msg_part_story,
            viewGroup,
            false
        ) as FluidHorizontalLayout
        findViews()
        story.onClick {
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        }
        // Returning true consumes the long press so it does not also trigger a click.
        story.setOnLongClickListener {
            adapterCallback?.onNestedAttachLongClick(msg!!, nestedMsg, attach!!)
            true
        }
        time = itemView.findViewById(R.id.time)
        return itemView
    }

    private fun findViews() {
        story = itemView.findViewById(R.id.image)
        storyTitle = itemView.findViewById(R.id.story_title)
        storyGradient = itemView.findViewById(R.id.image_gradient)
        story.setPlaceholder(ordinalPlaceholder)
        story.setCornerRadius(context.getAttrDimen(R.attr.im_msg_part_story_corner_radius))
        expiredStoryView = itemView.findViewById(R.id.expired_story_view)
        storyInfoContainer = itemView.findViewById(R.id.story_info_container)
        storyInfoIcon = itemView.findViewById(R.id.story_info_image)
        storyInfoIcon.background.mutate()
        storyInfoText = itemView.findViewById(R.id.story_info_text)
        oneTimeIcon = itemView.findViewById(R.id.ic_one_time)
        // Tapping the upload loader sends the same nested long-click callback as a long press on
        // the image.
        uploadVc =
                UploadVc(
                    itemView.findViewById<UploadProgressView>(R.id.loader),
                    View.OnClickListener {
                        adapterCallback?.onNestedAttachLongClick(
                            msg!!, nestedMsg,
                            attach!!
                        )
                    }
                )
    }

    override fun onIndexChanged(index: Int) {
        uploadVc.animateDismiss(index)
    }

    override fun onUploadFailed(attachLocalId: Int) {
        uploadVc.showFailed(attachLocalId)
    }

    /**
     * Binding order matters: visibility, background and height come first, then content. The color
     * filter goes last, so it applies to the drawables just set.
     */
    override fun onBind(args: MsgPartHolderBindArgs) {
        super.onBind(args)
        val visible = isVisibleTo(args)

        setViewsVisible(visible)
        updateBackground(args, visible)
        updateHeight(args, visible)

        if (visible) {
            // An active story is the one-time kind here: it gets a blurred image and a black
            // placeholder.
            if (attach?.isActive == true) {
                bindImageWithBlur(args)
            } else {
                bindImageWithoutBlur(args)
            }
            bindUploadProgress(attach!!, args)
            bindStoryInfo(args)
            bindStoryTitle(args)
            bindTimeText(args, time)
        } else {
            // In expired mode, updateExpiredSnippet may leave the alignment from an earlier bind
            // in place, because it returns early for isExpiredFromMe.
            bindExpiredStory(args)
            updateExpiredSnippet(args)
        }
        updateColorFilter(args.selected)
    }

    private fun bindUploadProgress(story: AttachStory, args: MsgPartHolderBindArgs) {
        uploadVc.bind(story, args.uploadProgress, args.uploadMax)
    }

    /**
     * Expired-mode background: a transparent rounded shape unless the story expired from me. In
     * that case it is a translucent black fill over wallpaper, or a bordered drawable without
     * wallpaper.
     */
    private fun updateBackground(args: MsgPartHolderBindArgs, visible: Boolean) {
        if (visible) {
            itemView.background = null
        } else {
            val isExpiredFromMe = args.isExpiredFromMe
            val backgroundDrawable = when {
                !isExpiredFromMe -> emptyBackground
                args.hasWallpaper -> transparentBlackBg
                else -> transparentBorderBg
            }
            itemView.background = backgroundDrawable
        }
    }

    /**
     * Visible mode resets the expired-mode sizing, so a recycled holder does not keep it. Example:
     * a group story that is not expired from me gets a 56dp minimum height and 20dp bottom
     * padding. Expired from me, it gets 50dp and 14dp; a single story gets 36dp and no padding.
     */
    private fun updateHeight(args: MsgPartHolderBindArgs, visible: Boolean) {
        if (visible) {
            itemView.minimumHeight = 0
            itemView.setPaddingBottom(0)
        } else {
            when {
                isGroupStory(args) && !args.isExpiredFromMe -> {
                    itemView.minimumHeight = storyHeightLarge
                    itemView.setPaddingBottom(storyHeightLarge - storyHeightSmall)
                }
                isGroupStory(args) -> {
                    itemView.minimumHeight = storyHeightMedium
                    itemView.setPaddingBottom(storyHeightMedium - storyHeightSmall)
                }
                else -> {
                    itemView.minimumHeight = storyHeightSmall
                    itemView.setPaddingBottom(0)
                }
            }
        }
    }

    private fun setViewsVisible(visible: Boolean) {
        with(time) { setVisible(visible) }
        with(story) { setVisible(visible) }
        with(uploadVc.progressView) { setVisible(visible) }
        with(storyGradient) { setVisible(visible) }
        with(storyTitle) { setVisible(visible) }
        // The one-time icon also requires sync state DONE, so it stays hidden while the attachment
        // is still syncing.
        with(oneTimeIcon) { setVisible(visible && attach?.isActive == true && attach?.syncState == AttachSyncState.DONE) }
        with(expiredStoryView) { setVisible(!visible) }
        // Always hidden here; bindStoryInfo shows it again only for expired stories in visible
        // mode.
        with(storyInfoContainer) { setVisible(false) }
    }

    private fun updateExpiredSnippet(args: MsgPartHolderBindArgs) {
        val isExpiredFromMe = args.isExpiredFromMe
        if (isExpiredFromMe) return

        // The snippet sits at the end for the current member's own messages and at the start for
        // others'.
        isFromCurrentMember(args).apply {
            if (this) {
                expiredStoryView.alignToEnd()
            } else {
                expiredStoryView.alignToStart()
            }
        }
    }

    /**
     * The cast throws if msg is not a MsgFromUser. Example: body "hi" with one attachment gives
     * true, an empty body with two attachments gives true, and an empty body with one attachment
     * gives false.
     */
    private fun isGroupStory(args: MsgPartHolderBindArgs): Boolean {
        val msg = args.msg as MsgFromUser
        return StringExt.isNotNullOrEmpty(msg.body) || msg.attachList.size > 1
    }

    /**
     * The tint follows the wallpaper setting, the sender name is taken in the genitive case, and a
     * bomb icon marks active stories, otherwise a story icon.
     */
    private fun bindExpiredStory(args: MsgPartHolderBindArgs) {
        val storyIconTint = getTextColor(args)
        val senderName = formatStoryName(args, UserNameCase.GEN)
        expiredStoryView.setText(
            buildTitle(args, senderName, storyIconTint))
        expiredStoryView.setTextColor(storyIconTint)
        val iconId = if (attach?.isActive == true) {
            R.drawable.ic_bomb_outline_28
        } else {
            R.drawable.ic_story_outline_28
        }
        val storyIcon = context.getDrawableCompat(iconId)!!
        expiredStoryView.setIcon(storyIcon)
        expiredStoryView.setIconTint(storyIconTint)
    }

    private fun bindStoryTitle(args: MsgPartHolderBindArgs) {
        val styledTitleStory =
            formatStoryName(args, UserNameCase.GEN).let { "\n$it" }
        storyTitle.text = buildTitle(
            args,
            styledTitleStory,
            itemView.context.getColorCompat(R.color.white)
        )

        val textColor = getTextColor(args)
        // The info icon's background was mutated in findViews, so this tint stays with this
        // holder's view.
        storyInfoIcon.background.setTint(textColor)
        storyInfoText.setTextColor(textColor)
    }

    /**
     * Own messages get order 1 and END gravity for the icon and text; others get order 0 and START
     * gravity.
     */
    private fun bindStoryInfo(args: MsgPartHolderBindArgs) {
        storyInfoContainer.setVisible(isExpired(args))

        if (isFromCurrentMember(args)) {
            itemView.setOrder(1)
            storyInfoIcon.setLayoutGravity(Gravity.END)
            storyInfoText.setGravity(Gravity.END)
        } else {
            itemView.setOrder(0)
            storyInfoIcon.setLayoutGravity(Gravity.START)
            storyInfoText.setGravity(Gravity.START)
        }

        bindStoryInfoBackground(args)
    }

    private fun bindStoryInfoBackground(args: MsgPartHolderBindArgs) {
        // The translucent black backing is used only when the story expired from me and a
        // wallpaper is shown.
        val background = if (args.isExpiredFromMe && args.hasWallpaper) {
            infoTransparentBlackBg
        } else {
            infoEmptyBackground
        }
        storyInfoContainer.background = background
    }

    private fun isFromCurrentMember(args: MsgPartHolderBindArgs): Boolean {
        return args.msg.isFrom(args.currentMember)
    }

    private fun buildTitle(
        args: MsgPartHolderBindArgs,
        senderName: String,
        @ColorInt storyTitleColor: Int
    ): CharSequence {
        val isMine = args.currentMember.matchesMember(attach!!.owner)
        val isTurboApp = isGroupStory(args)
        val isFromMe = isFromCurrentMember(args)
        return when {
            isMine && (!isTurboApp || isFromMe) -> {
                context.getString(R.string.vkim_your_story)
            }
            isMine -> {
                getResponseText(args)
            }
            else -> {
                makeStorySpannable(senderName, storyTitleColor)
            }
        }
    }

    private fun getResponseText(args: MsgPartHolderBindArgs): String {
        // Picks the female, male or neutral response string from the sender's profile; a missing
        // profile or any other sex value falls back to neutral.
        val profile = args.profiles.findProfile(args.msg.from)
        return if (profile != null) {
            when (profile.sex) {
                UserSex.FEMALE -> {
                    context.getString(R.string.vkim_story_response_f)
                }
                UserSex.MALE -> {
                    context.getString(R.string.vkim_story_response_m)
                }
                else -> {
                    context.getString(R.string.vkim_story_response)
                }
            }
        } else {
            context.getString(R.string.vkim_story_response)
        }
    }

    /**
     * With wallpaper the alternate service-text color is used so text stays readable over the
     * image behind it.
     */
    private fun getTextColor(args: MsgPartHolderBindArgs) = if (args.hasWallpaper) {
        itemView.context.getAttrColor(R.attr.im_service_message_text_alternate)
    } else {
        itemView.context.getAttrColor(R.attr.im_service_message_text)
    }

    /**
     * True only in visible mode when the story is no longer available at the current time.
     */
    private fun isExpired(args: MsgPartHolderBindArgs): Boolean {
        return isVisibleTo(args) && !attach!!.isAvailableAt(TimeProvider.now())
    }

    private fun bindImageWithBlur(args: MsgPartHolderBindArgs) {
        val storyAttach = attach!!
        // Blur, images and the black placeholder are all reset on each bind, so values from an
        // earlier bind of this holder do not carry over.
        story.postprocessor = blurPostProcessor
        story.setRemoteImage(storyAttach.remoteImages)
        story.setLocalImage(storyAttach.localImages)
        story.setPlaceholder(oneTimePlaceholder)
    }

    private fun bindImageWithoutBlur(args: MsgPartHolderBindArgs) {
        val storyAttach = attach!!
        // The postprocessor is cleared explicitly so a blur set by an earlier active-story bind
        // does not stay on this image.
        story.postprocessor = null
        story.setRemoteImage(storyAttach.remoteImages)
        story.setLocalImage(storyAttach.localImages)
        story.setPlaceholder(ordinalPlaceholder)
    }
}
