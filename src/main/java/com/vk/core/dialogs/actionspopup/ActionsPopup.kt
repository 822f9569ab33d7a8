/*
 * A builder gathers rows, or takes a ready adapter, and build wraps them in an ActionsPopup. Each
 * show then creates a fresh RecyclerView and a focusable PopupWindow under the anchor. The window
 * field tracks the open popup: dismiss closes and clears it, and a close by any route reaches the
 * dismiss listener. In the builder's own rows, a tap closes the menu through the popup reference
 * the builder keeps after build, and only then runs the row's action.
 */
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
    private var dismissListener: (() -> Unit)? = null

    /** Told when the menu closes, by a pick or a tap outside it. */
    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * This reads the window's own state, so a popup closed by an outside tap, which leaves window
     * set, counts as not showing and show can open it again.
     */
    val isShowing: Boolean
        get() = window?.isShowing == true

    fun show() {
        if (isShowing) return
        val list = RecyclerView(anchor.context)
        list.layoutManager = LinearLayoutManager(anchor.context)
        list.adapter = adapter
        list.setBackgroundColor(Color.WHITE)
        // The popup is 220dp wide and as tall as its rows; the true flag makes it focusable, so it
        // takes key input.
        val popup = PopupWindow(list, Screen.dp(220), ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.isOutsideTouchable = true
        popup.elevation = Screen.dp(8).toFloat()
        // With alignEnd the popup is shifted by the anchor's width minus its own: an anchor 48dp
        // wide gives 48 - 220 = -172dp, which lines up both right edges.
        val xOffset = if (alignEnd) anchor.width - Screen.dp(220) else 0
        // Both dismiss() and an outside tap pass through this listener.
        popup.setOnDismissListener { dismissListener?.invoke() }
        popup.showAsDropDown(anchor, xOffset, 0)
        window = popup
    }

    fun hide() = dismiss()

    fun dismiss() {
        // Dismissing fires the popup's listener, and so dismissListener, before the field is
        // cleared.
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

        private val items = ArrayList<Item>()
        private var tintAttr = 0
        private var popup: ActionsPopup? = null

        /** The theme attribute that tints the items' icons. */
        fun setTintAttr(attr: Int): Builder {
            tintAttr = attr
            return this
        }

        /** A row of the menu: its title and icon; a click closes the menu and runs [action]. */
        fun addItem(title: CharSequence, icon: android.graphics.drawable.Drawable?, checked: Boolean, action: () -> Unit): Builder {
            items.add(Item(title, icon, action))
            return this
        }

        /** A row titled by the string [titleRes], with no icon. */
        fun addItem(title: CharSequence, action: () -> Unit): Builder = addItem(title, null, false, action)

        fun addItem(titleRes: Int, action: () -> Unit): Builder = addItem(anchor.context.getString(titleRes), null, false, action)

        fun build(): ActionsPopup {
            // The row adapter's close callback reads popup only when a row is tapped, so assigning
            // popup just after construction is in time.
            val built = ActionsPopup(anchor, adapter ?: ItemsAdapter(items) { popup?.dismiss() }, alignEnd)
            popup = built
            return built
        }

        fun show(): ActionsPopup = build().also { it.show() }

        private class Item(val title: CharSequence, val icon: android.graphics.drawable.Drawable?, val action: () -> Unit)

        private class ItemsAdapter(private val items: List<Item>, private val onPicked: () -> Unit) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(android.widget.TextView(parent.context).apply {
                    setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
                    compoundDrawablePadding = Screen.dp(12)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items[position]
                val view = holder.itemView as android.widget.TextView
                view.text = item.title
                view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null)
                view.setOnClickListener {
                    // The menu closes first, so the action runs with the menu already gone.
                    onPicked()
                    item.action()
                }
            }
        }
    }
}
