/*
 * Each bind copies the entry and list state into one reused MsgPartHolderBindArgs and hands it to
 * the part holder. It then styles the bubble drawable by whether the rows before and after belong
 * to the same message. Later updates for profiles, audio, stickers and in-place message changes go
 * straight to the same holder, without restyling the bubble. The bound message stays in msg until
 * clearBindArgs, which also unbinds the holder.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.util.resolveDimenPx
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.AudioMsgInfo
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.views.msg.bubble.MsgBubbleDrawable
import com.vk.im.ui.views.msg.bubble.MsgBubblePart
import com.vk.im.ui.views.msg.bubble.MsgBubbleStyle
import com.vk.im.ui.views.sticker.StickerAnimationState

/**
 * One row of a user's message: one part of it (text, an attachment, a reply, a forwarded message's
 * sender ...) drawn by [holder] inside the message's bubble. The parts of one message follow each other
 * in the list and together make one bubble (top, middle and bottom pieces), on the right for the
 * messages the user sent and on the left for the others.
 */
open class VhMsg(view: View, private val holder: MsgPartHolderBase<*>) : VhBase(view) {

    /**
     * Wraps the part's view; its background is the bubble drawable and its gravity decides the
     * side.
     */
    private val bubble = FrameLayout(view.context)
    private val bubbleDrawable = MsgBubbleDrawable(view.context)
    /**
     * One args object, reused by every bind and by updateMsg, which changes only its msg.
     */
    private val partArgs = MsgPartHolderBindArgs()
    private val radiusSmall = view.context.resolveDimenPx(R.attr.im_msg_part_corner_radius_small)
    private val radiusBig = view.context.resolveDimenPx(R.attr.im_msg_part_corner_radius_big)

    var msg: Msg? = null
        private set

    init {
        val root = view as ViewGroup
        // The holder's view is created once, here, with the bubble as parent.
        bubble.addView(holder.createView(LayoutInflater.from(view.context), bubble))
        bubble.background = bubbleDrawable
        root.addView(bubble, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun isMsgBound(): Boolean = msg != null

    override fun bind(args: VhBindArgs) {
        val entry = args.entry
        // The factory gives VhMsg only to message part types; an entry without a message throws
        // here.
        val msg = entry.valueMsg!!
        this.msg = msg
        // Neighbours match by message local id, so rows of one message next to each other share a
        // bubble; a null neighbour, or one without a message, counts as a different message.
        val samePrev = isSameMsg(entry, args.prevEntry)
        val sameNext = isSameMsg(entry, args.nextEntry)

        partArgs.msg = msg
        partArgs.nestedMsg = entry.valueFwdMsg
        partArgs.attach = entry.valueAttach
        partArgs.attaches = entry.valueAttachList ?: emptyList()
        partArgs.text = entry.valueBody
        partArgs.dialog = args.dialog ?: Dialog()
        partArgs.profiles = args.profiles
        partArgs.currentMember = args.member
        partArgs.callback = args.callback
        partArgs.spanClickListener = args.spanClickListener
        partArgs.spanLongPressListener = args.spanLongPressListener
        partArgs.videoAutoPlayer = args.videoPlayer
        partArgs.stickerAnimationState = args.stickerState
        partArgs.stickerAnimationLoader = args.stickersLoader
        partArgs.audioInfo = args.audioMsgInfo
        partArgs.position = args.adapterPosition
        partArgs.selected = args.isSelected
        partArgs.isInSelectionMode = args.hasSelection
        // Only the last row of a message shows the time.
        partArgs.isTimeVisible = !sameNext
        partArgs.isGrouped = samePrev || sameNext
        partArgs.hasWallpaper = args.useAlternateStyle
        // Three quarters of the screen width in integer pixels: 1080 gives 810.
        partArgs.maxWidth = itemView.resources.displayMetrics.widthPixels * 3 / 4
        partArgs.cornerRadius = radiusBig
        // A row joined to a neighbour gets the small radius on that side, so a middle row has
        // small corners at both top and bottom.
        partArgs.topCornerRadius = if (samePrev) radiusSmall else radiusBig
        partArgs.bottomCornerRadius = if (sameNext) radiusSmall else radiusBig
        holder.bind(partArgs)

        val isOut = msg.isOutgoing
        // For three rows of one message: the first has only a match after it (TOP), the second has
        // matches on both sides (MIDDLE), the third has only a match before it (BOTTOM); a single
        // row is FULL.
        val part = when {
            samePrev && sameNext -> MsgBubblePart.MIDDLE
            samePrev -> MsgBubblePart.BOTTOM
            sameNext -> MsgBubblePart.TOP
            else -> MsgBubblePart.FULL
        }
        bubbleDrawable.applyStyle(MsgBubbleStyle.defaultStyle(isOut, false), part, 0)
        // View ignores setting the background it already holds, so the background is cleared first
        // to make the view take the restyled drawable again.
        bubble.background = null
        bubble.background = bubbleDrawable
        (bubble.layoutParams as FrameLayout.LayoutParams).gravity = if (isOut) Gravity.END else Gravity.START
        bubble.requestLayout()
        itemView.isActivated = partArgs.selected
    }

    /** The message changed in place (sent, edited): the part is drawn again with it. */
    fun updateMsg(msg: Msg, @Suppress("UNUSED_PARAMETER") flags: Int) {
        // Needs an earlier bind: all other args, the grouping and the bubble style stay as that
        // bind left them.
        this.msg = msg
        partArgs.msg = msg
        holder.bind(partArgs)
    }

    override fun bindProfile(profile: Profile) = holder.onProfileLoaded(profile)

    override fun bindAudioMsgInfo(audioMsgInfo: AudioMsgInfo) = holder.onAudioInfoChanged(audioMsgInfo)

    override fun bindAudioTrack(track: AudioTrack?) = holder.onAudioTrackChanged(track)

    override fun bindStickerState(state: StickerAnimationState) = holder.onStickerStateChanged(state)

    override fun findViewById(viewId: Int): View? = holder.getPartView(viewId)

    override fun clearBindArgs() {
        super.clearBindArgs()
        holder.unbind()
        // After this, isMsgBound returns false.
        msg = null
    }

    private fun isSameMsg(entry: AdapterEntry, other: AdapterEntry?): Boolean {
        val msg = entry.valueMsg ?: return false
        return other?.valueMsg?.localId == msg.localId
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, root: ViewGroup, holder: MsgPartHolderBase<*>): VhMsg {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_msg_from_user, root, false)
            return VhMsg(view, holder)
        }
    }
}
