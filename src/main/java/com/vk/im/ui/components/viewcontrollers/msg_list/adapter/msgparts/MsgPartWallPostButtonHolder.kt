/*
 * Shows a wall-post attachment as a single outlined text button that forwards taps to the adapter
 * callback with the holder's current message and attach. inflateView must run before
 * onBubbleColorsChanged, which reads the lateinit textView.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.extensions.onClick
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs

class MsgPartWallPostButtonHolder : MsgPartHolderBase<AttachWall>() {
    private lateinit var textView: TextView

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        textView = inflater.inflate(R.layout.vkim_msg_part_wall_post_button, parent, false) as TextView
        textView.onClick { adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!) }
        return textView
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        textView.setTextColor(colors.bubbleColor15)
        val bg = textView.background
        // Only a GradientDrawable background gets a 1 dp stroke in the bubble colour; any other
        // background keeps its own look while the text is still recoloured.
        if (bg is GradientDrawable) {
            bg.setStroke(Screen.dp(1), colors.bubbleColor15)
        }
    }

    override fun onBind(info: MsgPartHolderBindArgs) {
    }
}
