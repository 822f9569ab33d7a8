/*
 * A picker list entry that pairs a geo location with a display title. Equality and hash use only
 * the location, so two items with different titles still count as equal.
 */
package com.vk.im.ui.components.msg_send.picker.location

import com.vk.dto.geo.GeoLocation
import com.vk.im.ui.components.msg_send.picker.PickerListItem

class LocationItem(val location: GeoLocation, val title: String, selected: Boolean = false) : PickerListItem {
    /**
     * Int.hashCode is the value itself, so a location id of 5 gives item id 17.
     */
    override fun getItemId() = 12 + location.id.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LocationItem

        if (location != other.location) return false

        return true
    }

    override fun hashCode(): Int {
        return location.hashCode()
    }
}
