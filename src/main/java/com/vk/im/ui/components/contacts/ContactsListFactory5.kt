package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.Source
import com.vk.im.ui.components.contacts.tasks.FriendsListLoadCmd

private object ContactsListFactory5 : (@JvmSuppressWildcards Source, @JvmSuppressWildcards SortOrder, @JvmSuppressWildcards Boolean) -> FriendsListLoadCmd {
    override fun invoke(source: Source, sortOrder: SortOrder, widgetSource: Boolean): FriendsListLoadCmd {
        // Builds the same command as FriendsByNameLoader: 1000 and 5, and BY_NAME regardless of
        // the sortOrder argument.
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
