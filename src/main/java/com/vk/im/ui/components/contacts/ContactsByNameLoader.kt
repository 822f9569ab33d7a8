/*
 * A singleton function value visible within the module. Each call builds a new ContactsListLoadCmd
 * from source and widgetSource alone, and callers such as ContactsListComponent pass source !=
 * CACHE as that flag.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.Source
import com.vk.im.ui.components.contacts.tasks.ContactsListLoadCmd

/**
 * По имени
 */
internal object ContactsByNameLoader : (@JvmSuppressWildcards Source, @JvmSuppressWildcards SortOrder, @JvmSuppressWildcards Boolean) -> ContactsListLoadCmd {
    override fun invoke(source: Source, sortOrder: SortOrder, widgetSource: Boolean): ContactsListLoadCmd {
        // The sortOrder argument is ignored; the command is always built with BY_NAME, limit -1
        // and 5 as the second argument.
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
