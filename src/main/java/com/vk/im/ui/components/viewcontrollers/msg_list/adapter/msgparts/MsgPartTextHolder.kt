/*
 * Shows a text part and reports taps and long presses to the adapter callback, reading msg and
 * nestedMsg at the moment of the event, so a recycled view reports the message it shows now.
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

/**
 * The text of a message (or of a forwarded one) with the time when it is the message's last part;
 * taps and long presses report the message by its local id, as the wall post's text does (a tap on
 * a forwarded message's text: that message).
 */
class MsgPartTextHolder : MsgPartHolderBase<Attach>() {

    /**
     * Set only in inflateView; calling onBind or onBubbleColorsChanged before it throws.
     */
    private lateinit var view: MsgPartTextView

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        view = inflater.inflate(R.layout.vkim_msg_part_text, parent, false) as MsgPartTextView
        view.setOnClickListener {
            // A forwarded message's text opens that message on its own.
            val nested = nestedMsg
            // nestedMsg is copied into a local so the null check and the call see the same value;
            // with no bound msg a tap does nothing.
            msg?.let { if (nested != null) adapterCallback?.onNestedMsgClick(it, nested) else adapterCallback?.onEntryClick(it.localId) }
        }
        view.setOnLongClickListener {
            msg?.let { adapterCallback?.onEntryLongClick(it.localId) }
            // Returning true consumes the long press, so no click follows it.
            true
        }
        return view
    }

    override fun onBubbleColorsChanged(bubbleColors: BubbleColors) {
        view.setTextColor(bubbleColors.bubbleColor5)
        view.setTimeTextColor(bubbleColors.bubbleColor7)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        view.setOnSpanClickListener(args.spanClickListener)
        view.setOnSpanLongPressListener(args.spanLongPressListener)
        view.text = args.text
        // The time is left to bindTimeView, which gets the same args, with isTimeVisible in them.
        bindTimeView(args, view)
    }
}
