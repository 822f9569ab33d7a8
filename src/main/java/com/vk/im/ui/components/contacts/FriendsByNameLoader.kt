/*
 * Builds the command that loads the friends list for the contacts screen, and returns a new
 * FriendsListLoadCmd on each call with the same component tag as the contacts loader.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.Source
import com.vk.im.ui.components.contacts.tasks.FriendsListLoadCmd

/**
 * Internal, so any code in the module may pass it wherever a factory of this three-argument
 * function type is expected.
 */
internal object FriendsByNameLoader : (@JvmSuppressWildcards Source, @JvmSuppressWildcards SortOrder, @JvmSuppressWildcards Boolean) -> FriendsListLoadCmd {
    override fun invoke(source: Source, sortOrder: SortOrder, widgetSource: Boolean): FriendsListLoadCmd {
        // Unlike the contact factories, passes 1000 as the first argument; sortOrder is ignored
        // and BY_NAME is always used.
        return FriendsListLoadCmd(
                1000,
                5,
                widgetSource,
                source,
                SortOrder.BY_NAME,
                "ContactsListComponent"
        )
    }
}
