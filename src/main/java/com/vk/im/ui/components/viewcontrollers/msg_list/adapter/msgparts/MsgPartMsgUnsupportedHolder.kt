/*
 * Shows a fixed placeholder part for a message. The view comes wholly from the inflated layout,
 * and binding only fills in the time shown on it.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView

/**
 * Part that shows a placeholder for messages this client can't display.
 */
class MsgPartMsgUnsupportedHolder : MsgPartHolderBase<Attach>() {

    private lateinit var view: MsgPartIconTwoRowView

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // The layout's root must be a MsgPartIconTwoRowView, or this cast throws; onBind later
        // reuses the stored reference.
        view = inflater.inflate(R.layout.vkim_msg_part_msg_unsupported, parent, false) as MsgPartIconTwoRowView
        return view
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        bindTimeView(args, view)
    }
}
