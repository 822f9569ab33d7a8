/*
 * Shows a playlist or album attachment as a snippet view. inflateView must run before onBind or
 * onBubbleColorsChanged, because it sets both lateinit fields. It also wires the click and
 * long-click handlers, which read the holder's current msg, nestedMsg and attach each time they
 * fire. onBind fills the title, subtitle, images and time from the bound attach, and
 * onBubbleColorsChanged only recolors the view.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.emoji.Emoji
import com.vk.im.engine.models.attaches.AttachPlaylist
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.msg.MsgPartSnippetView

class MsgPartPlaylistHolder : MsgPartHolderBase<AttachPlaylist>() {
    private lateinit var snippetView: MsgPartSnippetView
    /**
     * Fetched once in inflateView and reused by every onBind to replace emoji in the artist text.
     */
    private lateinit var emoji: Emoji

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        emoji = Emoji.getInstance()
        snippetView = inflater.inflate(R.layout.vkim_msg_part_playlist, parent, false) as MsgPartSnippetView
        snippetView.setOnClickListener {
            // Fields are read when the tap happens, so it acts on the last bound item; a tap
            // before msg or attach is set throws NullPointerException.
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        }
        snippetView.setOnLongClickListener {
            val callback = adapterCallback
            // Returning false leaves the long press unconsumed when no callback is attached.
            if (callback == null) {
                false
            } else {
                callback.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
                true
            }
        }
        return snippetView
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        applySnippetColors(snippetView, colors)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // Expects attach to be set before binding; a null attach throws here.
        val attach = this.attach!!

        snippetView.setTitle(emoji.replaceEmoji(attach.artist), 1)
        // isAlbum true picks the album description, false the playlist description.
        snippetView.setSubtitle(snippetView.context.getString(if (attach.isAlbum) R.string.vkim_msg_list_album_desc else R.string.vkim_msg_list_playlist_desc), 1)
        // Thumbnails when present, otherwise the cover images
        snippetView.setImageList(if (attach.thumbImages.isNotEmpty()) attach.thumbImages else attach.coverImages)

        bindTimeView(args, snippetView)
    }
}
