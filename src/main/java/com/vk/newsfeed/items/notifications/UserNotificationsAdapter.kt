/*
 * Lists user notifications. UserNotificationHolder encodes each item's view type and builds the
 * holder for that type, and the adapter then binds the item at its position.
 */
package com.vk.newsfeed.items.notifications

import android.view.ViewGroup
import com.vk.dto.common.data.UserNotification
import com.vk.lists.SimpleAdapter

/**
 * The notices over the feed (newsfeed.get's notifications), each in its layout
 * ([UserNotificationHolder.encodeNotification] gives the row's type, [UserNotificationHolder.createHolder] makes it).
 */
class UserNotificationsAdapter : SimpleAdapter<UserNotification, UserNotificationHolder>() {

    /**
     * The type is computed from the item itself, so the holder created for it in
     * onCreateViewHolder must read the same encoding.
     */
    override fun getItemViewType(position: Int): Int = UserNotificationHolder.encodeNotification(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserNotificationHolder =
        UserNotificationHolder.createHolder(parent, viewType)

    override fun onBindViewHolder(holder: UserNotificationHolder, position: Int) {
        holder.bind(items[position])
    }
}
