/*
 * A private singleton function value: each call returns a new ContactsListLoadCmd and passes
 * widgetSource and source through unchanged.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.Source
import com.vk.im.ui.components.contacts.tasks.ContactsListLoadCmd

private object ContactsByHintsLoader : (@JvmSuppressWildcards Source, @JvmSuppressWildcards SortOrder, @JvmSuppressWildcards Boolean) -> ContactsListLoadCmd {
    override fun invoke(source: Source, sortOrder: SortOrder, widgetSource: Boolean): ContactsListLoadCmd {
        // Ignores the sortOrder argument and always asks for BY_HINTS, with -1 and 5 like the
        // other contact factories.
        return ContactsListLoadCmd(
                -1,
                5,
                widgetSource,
                source,
                SortOrder.BY_HINTS,
                "ContactsListComponent"
        )
    }
}
