package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.Source
import com.vk.im.ui.components.contacts.tasks.ContactsListLoadCmd

private object ContactsListFactory3 : (@JvmSuppressWildcards Source, @JvmSuppressWildcards SortOrder, @JvmSuppressWildcards Boolean) -> ContactsListLoadCmd {
    override fun invoke(source: Source, sortOrder: SortOrder, widgetSource: Boolean): ContactsListLoadCmd {
        // Builds the same command as ContactsByNameLoader: the sortOrder argument is ignored,
        // BY_NAME is forced, with -1 and 5.
        return ContactsListLoadCmd(
                -1,
                5,
                widgetSource,
                source,
                SortOrder.BY_NAME,
                "ContactsListComponent"
        )
    }
}
