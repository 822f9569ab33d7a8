/*
 * Shows an artist attachment as a snippet view in the message list. inflateView inflates the
 * layout, casts it to MsgPartSnippetView and installs click and long-click handlers once. onBind
 * then fills the title, image and subtitle for each attachment. Because view and emoji are
 * lateinit, inflateView must run before onBind or onBubbleColorsChanged.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.emoji.Emoji
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.AttachArtist
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.msg.MsgPartSnippetView

class MsgPartArtistHolder   : MsgPartHolderBase<AttachArtist>() {
    private lateinit var view: MsgPartSnippetView
    private lateinit var emoji : Emoji
    override fun inflateView(inflater: LayoutInflater, group: ViewGroup): View {
        emoji = Emoji.getInstance()
        val view = inflater.inflate(R.layout.vkim_msg_part_artist, group, false)
        this.view = view as MsgPartSnippetView
        // Handlers read the fields set in onBind at the moment they fire, so they always follow
        // whichever attachment was bound last.
        this.view.setOnClickListener {
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        }
        this.view.setOnLongClickListener {
            // The long press is consumed (true) only when a callback exists to show the menu;
            // otherwise false leaves the event to normal handling.
            if (adapterCallback != null) {
                adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
                true
            } else {
                false
            }
        }
        return this.view
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        applySnippetColors(view, colors)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        this.adapterCallback = args.callback
        this.msg = args.msg
        this.nestedMsg = args.nestedMsg
        this.attach = args.attach as AttachArtist

        attach?.also {
            view.setTitle(emoji.replaceEmoji(it.name), 1)
            if (it.isEnabled) {
                view.setImageList(it.images)
            } else {
                // An empty list clears any image left from a previous bind when the artist is not
                // enabled.
                view.setImageList(ImageList())
            }
        }
        view.setSubtitle(view.context.getString(R.string.vkim_msg_list_artist_desc),1)
        bindTimeView(args, view)
    }
}
