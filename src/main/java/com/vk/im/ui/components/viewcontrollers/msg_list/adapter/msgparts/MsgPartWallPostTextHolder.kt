/*
 * Shows a wall post's text inside a message bubble. A click or long press anywhere on the view is
 * reported as an entry event for the bound message's localId. Clicks on links or other spans go to
 * listeners supplied with each bind.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.msg.MsgPartTextView

class MsgPartWallPostTextHolder : MsgPartHolderBase<AttachWall>() {

    private lateinit var view: MsgPartTextView

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        view = inflater.inflate(R.layout.vkim_msg_part_wall_post_text, parent, false) as MsgPartTextView
        view.setOnClickListener {
            // Before a message is bound, msg is null and the click is ignored.
            msg?.let { adapterCallback?.onEntryClick(it.localId) }
        }
        view.setOnLongClickListener {
            msg?.let { adapterCallback?.onEntryLongClick(it.localId) }
            // Returning true consumes the long press, so Android does not also send a normal click
            // afterwards.
            true
        }
        return view
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        view.setTextColor(colors.bubbleColor5)
        view.setLinkTextColor(colors.bubbleColor3)
        view.setTimeTextColor(colors.bubbleColor7)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // Set again on every bind because the holder is reused, and each bind brings its own span
        // listeners.
        view.setOnSpanClickListener(args.spanClickListener)
        view.setOnSpanLongPressListener(args.spanLongPressListener)
        view.text = args.text
    }
}
