/*
 * Item holding chosen profiles and an optional hint for an empty selection.
 */
package com.vk.im.ui.components.contacts.vc.selection

import com.vk.im.engine.models.Profile
import com.vk.im.ui.views.adapter_delegate.ListItem

data class SelectionPreviewItem(val selection: List<Profile>, val hintText: String?) : ListItem
