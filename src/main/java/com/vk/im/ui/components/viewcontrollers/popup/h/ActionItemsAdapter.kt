/*
 * Adapts a fixed list of action items for an AdapterView, uses each item's id as the row id, and
 * reuses convertView when one is given.
 */
package com.vk.im.ui.components.viewcontrollers.popup.h

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.util.layoutInflater
import com.vk.im.ui.R
class ActionItemsAdapter(private val items: List<ActionItem>) : BaseAdapter() {

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = getItem(position).id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        val view = convertView
                ?: parent.context.layoutInflater().inflate(R.layout.vkim_action_items_list_item, parent, false)

        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)

        icon.setImageDrawable(item.icon)
        // A row without an icon hides the image with GONE so the title takes its space. Visibility
        // is set on every call because a reused view may still carry another item's state.
        icon.visibility = if (item.icon == null) View.GONE else View.VISIBLE
        title.text = item.title

        return view
    }
}
