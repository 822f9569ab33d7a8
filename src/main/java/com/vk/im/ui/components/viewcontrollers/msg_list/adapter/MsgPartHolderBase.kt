/*
 * Base class for the holder of one attachment part inside a message. createView reads the small
 * and big corner radii from theme attributes, then asks the subclass to inflate its view. bind
 * stores the arguments, attach, messages and callback in fields before the subclass's onBind reads
 * them, and unbind drops the arguments and callback, then calls clearState. The other open hooks
 * do nothing unless overridden, and the two time helpers share one reusable StringBuilder.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.resolveDimenPx
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.utils.MsgTimeFormatter
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView
import com.vk.im.ui.views.msg.MsgPartSnippetView
import com.vk.im.ui.views.msg.WithTime
import com.vk.im.ui.views.sticker.StickerAnimationState

abstract class MsgPartHolderBase<A : Attach> {

    private val timeFormatter: MsgTimeFormatter = MsgTimeFormatter.DEFAULT
    /**
     * Reused for every time text; it is cleared before each format.
     */
    private val textBuilder: StringBuilder = StringBuilder()
    @JvmField
    protected var cornerRadiusSmall = 0
    @JvmField
    protected var cornerRadiusBig = 0
    @JvmField
    protected var bindArgs: MsgPartHolderBindArgs? = null
    @JvmField
    protected var attach: A? = null
    @JvmField
    protected var adapterCallback: MsgListAdapterCallback? = null
    @JvmField
    protected var msg: Msg? = null
    @JvmField
    protected var nestedMsg: NestedMsg? = null

    open fun getPartView(partId: Int): View? {
        return null
    }

    open fun onCornersChanged(topLeft: Int, topRight: Int, bottom: Int) {
        // Do nothing
    }

    open fun onProfileLoaded(profile: Profile) {
        // Do nothing
    }

    protected open fun onBubbleColorsChanged(bubble: BubbleColors) {
        // Do nothing
    }

    fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        val context = inflater.context
        // The radii are re-resolved from the inflater's context on each createView call.
        cornerRadiusSmall = context.resolveDimenPx(R.attr.im_msg_part_corner_radius_small)
        cornerRadiusBig = context.resolveDimenPx(R.attr.im_msg_part_corner_radius_big)
        return inflateView(inflater, parent)
    }

    fun applyBubbleColors(colors: BubbleColors) {
        onBubbleColorsChanged(colors)
    }

    open fun onAudioInfoChanged(info: AudioMsgInfo) {
        // Do nothing
    }

    /**
     * Stores every field first and calls onBind last, so the subclass can read attach, msg,
     * nestedMsg and adapterCallback inside onBind.
     */
    fun bind(args: MsgPartHolderBindArgs) {
        bindArgs = args
        attach = args.attach as? A
        args.attach?.javaClass
        msg = args.msg
        nestedMsg = args.nestedMsg
        adapterCallback = args.callback
        onBind(args)
    }

    open fun onAudioTrackChanged(track: AudioTrack?) {
        // Do nothing
    }

    protected fun bindTimeText(args: MsgPartHolderBindArgs?, textView: TextView) {
        // Requires non-null args; the !! throws otherwise.
        val msg = args!!.msg
        textBuilder.setLength(0)

        // When the time is hidden, the text is set to null and the view is set to GONE, so it
        // takes no space in the layout.
        if (args.isTimeVisible) {
            timeFormatter.format(msg, textView.context, textBuilder)
            textView.text = textBuilder
            textView.visibility = View.VISIBLE
        } else {
            textView.text = null
            textView.visibility = View.GONE
        }
    }

    protected fun bindTimeView(args: MsgPartHolderBindArgs?, view: WithTime) {
        val msg = args!!.msg
        // Here a hidden time is shown as a null time text on the WithTime view, not by changing
        // visibility.
        if (args.isTimeVisible) {
            textBuilder.setLength(0)
            timeFormatter.format(msg, view.context, textBuilder)
            view.setTimeText(textBuilder)
        } else {
            view.setTimeText(null)
        }
    }

    /**
     * Maps the bubble palette onto the part view: title, subtitle, time and icon tint each take a
     * different bubble color.
     */
    protected fun applyColors(view: MsgPartIconTwoRowView, colors: BubbleColors) {
        view.setTitleTextColor(colors.bubbleColor2)
        view.setSubtitleTextColor(colors.bubbleColor6)
        view.setTimeTextColor(colors.bubbleColor7)
        view.setIconTintColor(colors.bubbleColor3)
    }

    protected fun applySnippetColors(view: MsgPartSnippetView, colors: BubbleColors) {
        view.setButtonTextColor(colors.bubbleColor3)
        view.setCaptionTextColor(colors.bubbleColor6)
        view.setDescriptionTextColor(colors.bubbleColor6)
        view.setTitleTextColor(colors.bubbleColor2)
        view.setTimeTextColor(colors.bubbleColor7)
    }

    open fun onStickerStateChanged(state: StickerAnimationState) {
        // Do nothing
    }

    protected abstract fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View

    protected abstract fun onBind(args: MsgPartHolderBindArgs)

    /**
     * Clears the arguments and callback before the subclass's clearState runs.
     */
    fun unbind() {
        bindArgs = null
        adapterCallback = null
        clearState()
    }

    protected open fun clearState() {
        // Do nothing
    }

    open fun onIndexChanged(index: Int) {
        // Do nothing
    }

    /** The upload of the part's attach ([attachLocalId]) failed. */
    open fun onUploadFailed(attachLocalId: Int) {
        // Do nothing
    }

    open fun onSizeChanged(newHeight: Int) {
        // Do nothing
    }
}
