package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts


import com.vk.im.ui.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.engine.models.attaches.AttachWall

class MsgPartWallPostCollapseTextHolder : MsgPartHolderBase<AttachWall>() {
    private lateinit var textView: TextView

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.vkim_msg_part_wall_post_collapse_text, parent, false)
        textView = view.findViewById(R.id.text)
        return view
    }

    /**
     * The plural form is picked by the number of the post's attachments not shown (args.attaches), and the same count is inserted into the
     * text. For example, 3 items give the form for 3, with "3" in it.
     */
    override fun onBind(args: MsgPartHolderBindArgs) {
        val res = textView.context.resources
        textView.text = res.getQuantityString(R.plurals.vkim_wall_post_see_more, args.attaches.size, args.attaches.size)
    }
}
