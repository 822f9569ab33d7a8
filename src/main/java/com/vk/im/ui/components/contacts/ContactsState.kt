/*
 * Holds one immutable snapshot of the contacts screen: profiles, the views allowed to show, list
 * state, an optional filter and error, and a loading flag.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.Profile
import com.vk.im.ui.components.contacts.vc.ContactsViews

data class ContactsState(val profiles: List<Profile>,
                         val allowedViews: Set<ContactsViews>,
                         val listState: ContactsListState = ContactsListState(),
                         val filter: String? = null,
                         val error: Throwable? = null,
                         val loading: Boolean = false)
