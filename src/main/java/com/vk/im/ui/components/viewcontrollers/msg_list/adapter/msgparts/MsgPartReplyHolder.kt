/*
 * Shows a quoted preview of the nested message a message replies to. replyView is lateinit and is
 * assigned only in inflateView, so inflateView must run before onBind, onProfileLoaded or
 * onBubbleColorsChanged. The reply content is filled in by ReplyMsgHook.injectWithDecrypt. This
 * holder picks the subtitle style and applies the bubble colors.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.extensions.onClick
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.ReplyView

import ru.vtosters.lite.hooks.ReplyMsgHook

class MsgPartReplyHolder : MsgPartHolderBase<Attach>() {

    override fun onProfileLoaded(profile: Profile) {
        val nested = nestedMsg
        // The preview is redrawn only when the loaded profile matches the nested message's sender.
        // Loads of other profiles are ignored.
        if (nested != null && nested.from.matchesProfile(profile)) {
            ReplyMsgHook.injectWithDecrypt(replyView, nestedMsg!!, ProfilesSimpleInfo(listOf(profile)), false, 4)
        }
    }

    private lateinit var replyView: ReplyView

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        replyView = inflater.inflate(R.layout.vkim_msg_part_reply, parent, false) as ReplyView
        replyView.onClick {
            adapterCallback?.onReplyClick(msg!!, nestedMsg!!)
        }
        return replyView
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        replyView.setTitleTextColor(colors.bubbleColor8)
        replyView.setLineColor(colors.bubbleColor8)
        replyView.setSubtitleTextColor(colors.bubbleColor5)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        val hasBody = args.nestedMsg!!.hasBody()
        val hasAttachments = args.nestedMsg!!.hasAttaches()
        // The media subtitle style applies only when the nested message has neither a body nor
        // attaches. A body with no attaches still gets the text style.
        val style = if (!hasBody && !hasAttachments) {
            R.style.VkIm_ReplyView_Subtitle_Media
        } else {
            R.style.VkIm_ReplyView_Subtitle_Text
        }
        // A nested message is required here: both args.nestedMsg and nestedMsg are
        // force-unwrapped.
        ReplyMsgHook.injectWithDecrypt(replyView, nestedMsg!!, args.profiles, hasAttachments)
        replyView.setSubtitleTextAppearance(style)
    }
}
