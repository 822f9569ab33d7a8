package com.vk.core.dialogs.actionspopup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/**
 * A small menu that drops down from an anchor view: a list (the given adapter's rows) in a popup
 * window, dismissed by a tap outside it.
 */
class ActionsPopup private constructor(private val anchor: View, private val adapter: RecyclerView.Adapter<*>, private val alignEnd: Boolean) {
    private var window: PopupWindow? = null

    val isShowing: Boolean
        get() = window?.isShowing == true

    fun show() {
        if (isShowing) return
        val list = RecyclerView(anchor.context)
        list.layoutManager = LinearLayoutManager(anchor.context)
        list.adapter = adapter
        list.setBackgroundColor(Color.WHITE)
        val popup = PopupWindow(list, Screen.dp(220), ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.isOutsideTouchable = true
        popup.elevation = Screen.dp(8).toFloat()
        val xOffset = if (alignEnd) anchor.width - Screen.dp(220) else 0
        popup.showAsDropDown(anchor, xOffset, 0)
        window = popup
    }

    fun hide() = dismiss()

    fun dismiss() {
        window?.dismiss()
        window = null
    }

    /** [alignEnd]: the menu lines up with the anchor's end edge rather than its start. */
    class Builder(private val anchor: View, private val alignEnd: Boolean = false) {
        private var adapter: RecyclerView.Adapter<*>? = null

        fun setAdapter(adapter: RecyclerView.Adapter<*>): Builder {
            this.adapter = adapter
            return this
        }

        fun build(): ActionsPopup = ActionsPopup(anchor, adapter ?: throw IllegalStateException("no adapter"), alignEnd)
    }
}
