/*
 * Holds only the id constant below; instances carry no state.
 */
package com.vk.dto.geo

/** A place of the map's lists. */
class GeoPlace {
    companion object {
        /** The id of the row that stands for the device's own position. */
        const val MY_LOCATION_ID = -1
    }
}
