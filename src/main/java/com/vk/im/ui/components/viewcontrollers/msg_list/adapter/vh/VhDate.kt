/*
 * Renders a date separator row. On each bind it formats the entry's scopeDate into a reused
 * buffer, shows it in the system-message text view and makes the text visible.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.MsgDateFormatter

class VhDate(view: View) : VhMsgSys(view) {
    private val formatter = MsgDateFormatter(view.context)
    /**
     * The same buffer is used for every bind of this row; bind clears it first, so earlier dates
     * do not pile up in front of the new one.
     */
    private val buffer = StringBuffer()

    override fun bind(data: VhBindArgs) {
        super.bind(data)
        buffer.setLength(0)
        // The entry must be present here, or the non-null assertion throws.
        val entry = data.entry!!
        formatter.appendDate(entry.scopeDate, buffer)
        textView.text = buffer
        applyStyle(true)
    }

    /**
     * False uses INVISIBLE rather than GONE, so the row keeps its height.
     */
    fun applyStyle(visible: Boolean) {
        textView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, root: ViewGroup): VhDate {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, root, false)
            return VhDate(view)
        }
    }
}
