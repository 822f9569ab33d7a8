/*
 * Removes the item matching this notification's id from the feed adapter and saves what remains;
 * with no adapter it does nothing.
 */
package com.vk.newsfeed

import com.vk.dto.common.data.UserNotification
import com.vk.newsfeed.controllers.NewsfeedController

internal class HideUserNotificationAction(private val fragment: NewsfeedFragment, private val notification: UserNotification) : () -> Unit {
    override fun invoke() {
        val adapter = fragment.feedAdapter

        if (adapter != null) {
            adapter.removeIf {
                (it as UserNotification).id.equals(notification.id)
            }
            // Saving after the removal keeps the stored feed without the hidden notification.
            NewsfeedController.saveItems(adapter.items)
        }
    }
}
