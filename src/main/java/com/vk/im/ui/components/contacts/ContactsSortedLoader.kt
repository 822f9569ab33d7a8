/*
 * Builds the command that loads the contacts list from a source, a sort order and a widget flag,
 * and returns a new ContactsListLoadCmd on each call.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.Source
import com.vk.im.ui.components.contacts.tasks.ContactsListLoadCmd

private object ContactsSortedLoader : (@JvmSuppressWildcards Source, @JvmSuppressWildcards SortOrder, @JvmSuppressWildcards Boolean) -> ContactsListLoadCmd {
    override fun invoke(source: Source, sortOrder: SortOrder, widgetSource: Boolean): ContactsListLoadCmd {
        // The only factory here that passes the caller's sortOrder through; the other arguments
        // match the contact factories.
        return ContactsListLoadCmd(
                -1,
                5,
                widgetSource,
                source,
                sortOrder,
                "ContactsListComponent"
        )
    }
}
