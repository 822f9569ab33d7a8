/*
 * Shows the member or invite count line of the chat settings list as a pluralized string.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.UiThread
import com.vk.core.util.getQuantityString
import com.vk.im.ui.R
@UiThread
class VhMembersCount(callback: AdapterCallback, parent: ViewGroup) : VhBase<ListItems.MembersCountItem>(R.layout.vkim_chat_settings_members_count, parent) {
    private val countView: TextView = itemView.findViewById(R.id.count)

    override fun bind(item: ListItems.MembersCountItem) {
        // isRequest picks the invites plural over the members one; e.g. isRequest true with count
        // 3 formats the invites plural at quantity 3.
        val resId = if (item.isRequest)
            R.plurals.vkim_chat_settings_invites_count
        else
            R.plurals.vkim_chat_settings_members_count
        countView.text = context.getQuantityString(resId, item.count)
    }
}
