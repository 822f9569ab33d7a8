/*
 * Draws the header of a forwarded message: the original sender's avatar and display name, plus the
 * forward time. It is built around a view that already exists, and tapping that view opens the
 * sender through the adapter callback. When a profile loads later, the name and avatar are redrawn
 * if that profile belongs to the sender.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.onClick
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgFwdTimeFormatter
import com.vk.im.ui.views.avatars.AvatarView

/**
 * The constructor is private, so instances come from create. That method inflates the layout
 * first, so the child views can be looked up as soon as the object is built.
 */
internal class MsgPartFwdSenderHolder private constructor(private val rootView: View) : MsgPartHolderBase<Attach>() {

    private val titleView: TextView = rootView.findViewById(R.id.title)
    private val subtitleView: TextView = rootView.findViewById(R.id.subtitle)
    private val avatarView: AvatarView = rootView.findViewById(R.id.avatar)

    /**
     * This is set on each bind and read by the click listener. Before the first bind it is null,
     * so taps do nothing.
     */
    private var sender: Member? = null
    private val displayNameFormatter = DisplayNameFormatter()
    /**
     * Both builders are reused across binds and cleared with setLength(0) before each fill, which
     * avoids a new string on every bind.
     */
    private val titleText = StringBuilder()
    private val fwdTimeFormatter = MsgFwdTimeFormatter(rootView.context)
    private val subtitleText = StringBuilder()

    init {
        rootView.onClick {
            val sender = this.sender
            if (sender != null) {
                adapterCallback?.onMemberClick(sender)
            }
        }
    }

    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        // The view was already inflated in create, so the inflater and parent passed here are not
        // used.
        return rootView
    }

    override fun onBubbleColorsChanged(bubbleColors: BubbleColors) {
        titleView.setTextColor(bubbleColors.bubbleColor8)
        subtitleView.setTextColor(bubbleColors.bubbleColor5)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // Binding requires a nested message; a null one fails right here.
        val nestedMsg = args.nestedMsg!!
        sender = nestedMsg.from
        bindAvatar(args)
        bindTitle(args)
        bindSubtitle(args)
    }

    /**
     * Only the avatar and title are refreshed, because the subtitle shows the forward time and
     * does not depend on the profile. Without earlier bind arguments there is nothing to redraw.
     */
    override fun onProfileLoaded(profile: Profile) {
        val args = bindArgs ?: return
        if (args.nestedMsg!!.from.matchesProfile(profile)) {
            bindAvatar(args)
            bindTitle(args)
        }
    }

    private fun bindAvatar(args: MsgPartHolderBindArgs) {
        avatarView.bind(args.nestedMsg!!.from, args.profiles)
    }

    private fun bindTitle(args: MsgPartHolderBindArgs) {
        titleText.setLength(0)
        displayNameFormatter.appendMember(args.nestedMsg!!.from, args.profiles, titleText)
        titleView.text = titleText
    }

    private fun bindSubtitle(args: MsgPartHolderBindArgs) {
        val nestedMsg = args.nestedMsg!!
        subtitleText.setLength(0)
        fwdTimeFormatter.formatInto(nestedMsg.time, subtitleText)
        subtitleView.text = subtitleText
    }

    companion object {
        /**
         * The layout is inflated with attachToRoot false, so the parent only supplies layout
         * params and the adapter decides where the view is attached.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): MsgPartFwdSenderHolder {
            val rootView = layoutInflater.inflate(R.layout.vkim_msg_part_fwd_sender, parent, false)
            return MsgPartFwdSenderHolder(rootView)
        }
    }
}
