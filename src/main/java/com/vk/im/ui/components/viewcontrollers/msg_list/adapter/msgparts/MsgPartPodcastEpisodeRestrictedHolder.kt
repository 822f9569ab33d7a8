/*
 * Shows a restricted podcast episode attachment in an icon two-row view. inflateView must run
 * first, since it sets the lateinit view. No click handlers are attached, so taps are not
 * forwarded to the adapter. onBind only stores the callback, message and attach from its args and
 * binds the time view; it writes none of the episode's own data.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.models.attaches.AttachPodcastEpisode
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView

/**
 * Holder for [AttachPodcastEpisode]
 */
class MsgPartPodcastEpisodeRestrictedHolder : MsgPartHolderBase<AttachPodcastEpisode>() {
    private lateinit var iconView: MsgPartIconTwoRowView

    public override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        iconView = inflater.inflate(R.layout.vkim_msg_part_podcast_restricted, parent, false) as MsgPartIconTwoRowView
        return iconView
    }

    /**
     * Recolors through applyColors, which takes the icon view.
     */
    override fun onBubbleColorsChanged(colors: BubbleColors) = applyColors(iconView, colors)

    public override fun onBind(args: MsgPartHolderBindArgs) {
        adapterCallback = args.callback
        msg = args.msg
        nestedMsg = args.nestedMsg
        // The cast throws ClassCastException if args carries a different attach type.
        attach = args.attach as AttachPodcastEpisode

        bindTimeView(args, iconView)
    }
}
