/*
 * Shows a message part that has no attachment content as a single text view that carries only the
 * send time. Taps and long taps on it are reported to the adapter callback with the bound
 * message's local id.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.msg.MsgPartTextView
import com.vk.im.ui.views.msg.WithTime

class MsgPartEmptyHolder : MsgPartHolderBase<Attach>() {

    private lateinit var messageView: MsgPartTextView

    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        messageView = layoutInflater.inflate(R.layout.vkim_msg_part_empty, parent, false) as MsgPartTextView
        messageView.setOnClickListener {
            // The msg!! here relies on the holder having been bound before the user can click.
            adapterCallback?.onEntryClick(msg!!.localId)
        }
        messageView.setOnLongClickListener {
            adapterCallback?.onEntryLongClick(msg!!.localId)
            // The long press counts as handled only when a callback is attached, so with no
            // callback the view reports it as not consumed.
            adapterCallback != null
        }
        return messageView
    }

    override fun onBubbleColorsChanged(bubbleColors: BubbleColors) {
        val text = bubbleColors.bubbleColor5
        val time = bubbleColors.bubbleColor7
        messageView.setTextColor(text)
        messageView.setTimeTextColor(time)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // The inflated view is cast to WithTime, so the layout's root view has to implement it for
        // time binding to work.
        bindTimeView(args, messageView as WithTime)
    }
}
