/*
 * Shows a deleted-attachment message part as text with a time stamp. inflateView must run first,
 * because it sets the lateinit view and the formatter built from that view's context.
 * onBubbleColorsChanged and onBind then use both of these.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.im.engine.models.attaches.AttachDeleted
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.formatters.MsgAttachFormatter
import com.vk.im.ui.views.msg.MsgPartTextView
import com.vk.im.ui.views.msg.WithTime

class MsgPartDeletedHolder : MsgPartHolderBase<AttachDeleted>() {
    private lateinit var view: MsgPartTextView
    private lateinit var formatter: MsgAttachFormatter

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val textView = inflater.inflate(R.layout.vkim_msg_part_deleted, parent, false) as MsgPartTextView
        this.view = textView
        formatter = MsgAttachFormatter(view.context)
        return view
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        view.setTextColor(colors.bubbleColor5)
        view.setTimeTextColor(colors.bubbleColor7)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        val attachList = args.attaches

        // Text
        view.text = if (attachList.size != 1) {
            view.context.getString(R.string.vkim_msg_etc_deleted)
        } else {
            formatter.deletedText(attachList.first() as AttachDeleted)
        }

        // Time
        bindTimeView(args, view as WithTime)
    }
}
