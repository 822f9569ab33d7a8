/*
 * One mutable instance is refilled before each part bind. Where possible, fields hold usable
 * non-null defaults, and msg starts as a shared MsgUnsupported. Java reads the @JvmField fields
 * directly, while the few without the annotation go through Kotlin getters and setters.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.util.SparseIntArray
import com.vk.im.engine.j.StickersAnimationLoader
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.ui.lazy.VideoAutoPlayer
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener
import com.vk.im.ui.views.sticker.StickerAnimationState

/**
 * What a message part holder is bound with: the part's message (and the nested message it belongs
 * to), its attachment or text, the list's state and the part's place in the bubble (corner radii).
 * VhMsg fills one from the adapter's VhBindArgs on each bind.
 */
class MsgPartHolderBindArgs {
    @JvmField
    var msg: Msg = EMPTY_MSG
    @JvmField
    var nestedMsg: NestedMsg? = null
    @JvmField
    var attach: Attach? = null
    /** All attachments of the part's message (or nested message). */
    @JvmField
    var attaches: List<Attach> = emptyList()
    /** The text of a text part. */
    @JvmField
    var text: CharSequence? = null
    @JvmField
    var dialog: Dialog = Dialog()
    @JvmField
    var profiles: ProfilesSimpleInfo = ProfilesSimpleInfo()
    @JvmField
    var currentMember: Member = Member()
    /**
     * Null until it is set; holders must check before reporting through it.
     */
    @JvmField
    var callback: MsgListAdapterCallback? = null
    @JvmField
    var spanClickListener: OnSpanClickListener? = null
    @JvmField
    var spanLongPressListener: OnSpanLongPressListener? = null
    @JvmField
    var videoAutoPlayer: VideoAutoPlayer? = null
    /**
     * Stickers animate unless told otherwise.
     */
    @JvmField
    var stickerAnimationState: StickerAnimationState = StickerAnimationState.PLAY
    @JvmField
    var stickerAnimationLoader: StickersAnimationLoader? = null
    /** The adapter position of the part's row. */
    @JvmField
    var position: Int = 0
    /** The part's message is selected; [isInSelectionMode] while any message is. */
    @JvmField
    var selected: Boolean = false
    @JvmField
    var isInSelectionMode: Boolean = false
    /** The part is the last of its message, which then shows its time. */
    @JvmField
    var isTimeVisible: Boolean = false
    /** The part shares its bubble with other parts. */
    @JvmField
    var isGrouped: Boolean = false
    /** The dialog has a theme of its own drawn behind the list. */
    @JvmField
    var hasWallpaper: Boolean = false
    @JvmField
    var useBubbleColor: Boolean = false
    @JvmField
    var bubbleColor: Int = 0
    @JvmField
    var maxWidth: Int = 0
    /** A carousel's gap after its last card, and before its first (where the bubble's content starts). */
    var edgeSpacing: Int = 0
    /** The part's message expired for the user (a story's message the user sent that can no longer be seen). */
    var isExpiredFromMe: Boolean = false
    /** A voice message's transcript can be shown, and the user folded it. */
    var transcriptAvailable: Boolean = false
    var transcriptCollapsed: Boolean = false
    var startOffset: Int = 0
    @JvmField
    var cornerRadius: Int = 0
    /** A colour drawn over the part's corners (the bubble's over a picture); [overlayColor] then. */
    @JvmField
    var hasOverlay: Boolean = false
    @JvmField
    var overlayColor: Int = 0
    @JvmField
    var topCornerRadius: Int = 0
    @JvmField
    var bottomCornerRadius: Int = 0
    /** Upload progress of attachments being sent, by attachment local id, and the total of each. */
    @JvmField
    var uploadProgress: SparseIntArray = SparseIntArray()
    /**
     * Keyed the same way as uploadProgress.
     */
    @JvmField
    var uploadMax: SparseIntArray = SparseIntArray()
    /**
     * Each instance gets its own AudioMsgInfo; it is not shared.
     */
    @JvmField
    var audioInfo: AudioMsgInfo = AudioMsgInfo()

    private companion object {
        // A companion value, so it is created once and shared by all instances.
        val EMPTY_MSG: Msg = com.vk.im.engine.models.messages.MsgUnsupported()
    }
}
