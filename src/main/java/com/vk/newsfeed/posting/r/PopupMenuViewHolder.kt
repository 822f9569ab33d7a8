/*
 * Inflates one popup menu row whose root view is a TextView, shows an item's title and enabled
 * state in bind, and on a click passes the last bound item and its adapter position to the
 * listener.
 */
package com.vk.newsfeed.posting.r

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.ItemClickListener
import com.vtosters.lite.R

class PopupMenuViewHolder(group: ViewGroup, listener: ItemClickListener<PopupMenuItem>)
    : RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(R.layout.social_posting_popup_menu_item, group, false)),
    View.OnClickListener {
    private val textView: TextView = itemView as TextView
    private val listener: ItemClickListener<PopupMenuItem> = listener
    private var item: PopupMenuItem? = null

    init {
        itemView.setOnClickListener(this)
    }

    fun bind(item: PopupMenuItem) {
        this.item = item
        textView.text = item.title
        textView.isEnabled = item.enabled
    }

    override fun onClick(v: View?) {
        // A click that comes before any bind is ignored.
        val it = item ?: return
        listener.onItemClick(it, adapterPosition)
    }
}
