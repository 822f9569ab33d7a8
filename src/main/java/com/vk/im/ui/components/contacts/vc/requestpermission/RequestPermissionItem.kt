/*
 * List item holding the contact sync state for the permission prompt row.
 */
package com.vk.im.ui.components.contacts.vc.requestpermission

import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.ui.views.adapter_delegate.ListItem

data class RequestPermissionItem(val state: ContactSyncState) : ListItem
