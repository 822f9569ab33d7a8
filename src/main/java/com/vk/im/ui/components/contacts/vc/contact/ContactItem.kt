/*
 * Wraps a profile as a list row tagged with its section and a selection flag. The item id comes
 * from the profile's sort key and the section only, while equality also weighs the selection, so a
 * toggle keeps the row's id but counts as a change. For example, sortKey 10 gives id 311 in hints
 * (1) and 312 in birthdays (2).
 */
package com.vk.im.ui.components.contacts.vc.contact

import com.vk.im.engine.models.Profile
import com.vk.im.ui.views.adapter_delegate.ListItem

/**
 * A person's row in the contacts list. Its type says which section it stands in (0 all, 1 hints,
 * 2 birthdays, 3 phone contacts, 4 new users); [selected] holds the ids picked in the selection mode.
 */
class ContactItem(val profile: Profile, private val rowType: Int, selected: Map<Int, *>) : ListItem {

    /**
     * Computed once, at construction, so a later change to the map never reaches this item;
     * showing a toggle takes a new item.
     */
    val isSelected: Boolean = selected.containsKey(profile.id)

    fun type(): Int = rowType

    /**
     * Returns the same value as type(); both read rowType.
     */
    fun getType(): Int = rowType

    fun getName(): String = profile.name()

    /** The same person may stand in two sections (a hint and a friend): the section tells them apart. */
    override fun getItemId(): Int = 31 * profile.sortKey + rowType

    /**
     * isSelected takes part here but not in the item id, so a toggled row keeps its id and
     * compares unequal, which lets the list rebind it.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is ContactItem && profile == other.profile && rowType == other.rowType && isSelected == other.isSelected

    /**
     * Mixes the same three fields as equals, so equal items have equal hashes.
     */
    override fun hashCode(): Int = (31 * profile.hashCode() + rowType) * 31 + isSelected.hashCode()

    override fun toString(): String = "ContactItem(profile=$profile, type=$rowType, selected=$isSelected)"
}
