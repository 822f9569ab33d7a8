/*
 * Base for system-message rows: it finds the shared text view and, on every bind, switches between
 * the alternate and normal service styles. Subclasses keep the style only by calling super.bind,
 * which applies it.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import com.vk.core.util.getAttrColor
import com.vk.core.util.getDrawableCompat
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.views.msg.MsgStatusView

abstract class VhMsgSys(v: View) : VhBase(v) {
    protected val textView = v.findViewById<TextView>(R.id.text)

    init {
        v.findViewById<MsgStatusView>(R.id.status)
    }

    // Loaded lazily on first use
    private var background: Drawable? = null
        get() {
            if (field == null) {
                field = itemView.context.getDrawableCompat(R.drawable.bg_im_system_msg)
            }
            return field!!
        }

    //
    // Binding
    //

    @CallSuper
    override fun bind(args: VhBindArgs) {
        applyStyle(args.useAlternateStyle)
    }

    private fun applyStyle(focused: Boolean) {
        // The alternate style uses the alternate text color and the shared system background; the
        // normal branch clears the background so a view bound earlier in alternate style does not
        // keep it.
        if (focused) {
            itemView.context.also {
                textView.setTextColor(it.getAttrColor(R.attr.im_service_message_text_alternate))
                textView.background = background
            }
        } else {
            itemView.context.also {
                textView.setTextColor(it.getAttrColor(R.attr.im_service_message_text))
                textView.background = null
            }
        }
    }

    @CallSuper
    override fun onPlaybackStop() {
    }
}
