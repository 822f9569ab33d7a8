/*
 * Shows one row standing for a bunch of expired messages: the title gives a plural count of
 * msgIdsBunch, with a tinted bomb icon at its start. A click and a long click pass the same id
 * bunch to the callback stored at bind, as a cleared and a changed selection. A selected row tints
 * the title background through a color filter that is built only on first use.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh


import com.vk.im.ui.R
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.onClick
import com.vk.core.extensions.setDrawableStart
import com.vk.core.util.getDrawableCompat
import com.vk.core.util.resolveColor
import com.vk.extensions.onLongClick
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.views.MsgImageSelectionColorFilter

class VhDisappearedMsg(view: View) : VhBase(view) {
    private val context = view.context
    private val title: TextView = view.findViewById(R.id.title)
    private val icon: Drawable
    /**
     * Set only in bind, so a click before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var msgIdsBunch: IntArrayList
    private var callback: MsgListAdapterCallback? = null
    private val selectionFilter by lazy { MsgImageSelectionColorFilter(context) }

    init {
        // Both listeners read msgIdsBunch and callback when the click happens, so they act on the
        // latest bind; the long click returns true to consume the event.
        view.onClick { callback?.onSelectionCleared(msgIdsBunch) }
        view.onLongClick {
            callback?.onSelectionChanged(msgIdsBunch)
            true
        }
        icon = context.getDrawableCompat(R.drawable.bomb_outline_20)!!
        icon.setTint(context.resolveColor(R.attr.text_secondary))
        title.setDrawableStart(icon)
    }

    private fun updateTitleFilter(data: VhBindArgs) {
        // Null removes the filter when the row is not selected, so a recycled row does not keep
        // the selection tint.
        title.background.setColorFilter(if (data.isSelected) selectionFilter else null)
    }

    override fun bind(data: VhBindArgs) {
        val entry = data.entry
        callback = data.callback
        msgIdsBunch = entry.msgIdsBunch
        // The size is passed twice, once to pick the plural form and once as the format argument;
        // a bunch of 3 ids selects the form for 3 and puts 3 in the text.
        val text = context.resources.getQuantityString(R.plurals.vkim_msg_expired, msgIdsBunch.size(), msgIdsBunch.size())
        title.text = text
        updateTitleFilter(data)
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, root: ViewGroup): VhDisappearedMsg {
            val view = inflater.inflate(R.layout.vkim_msg_part_disappeared, root, false)
            return VhDisappearedMsg(view)
        }
    }
}
