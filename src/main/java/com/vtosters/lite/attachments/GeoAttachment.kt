/*
 * Holds a place's coordinates, title and address, and can show the place in a maps app through a
 * geo: URI.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A place attached to a post: its coordinates and, when known, its title and address. */
class GeoAttachment(
    @JvmField val lat: Double,
    @JvmField val lon: Double,
    @JvmField val title: String?,
    @JvmField val address: String?
) : Attachment() {

    val latitude: Double
        get() = lat

    val longitude: Double
        get() = lon

    /** The line under the title: the address. */
    val subtitle: String?
        get() = address

    companion object {
        /** Shows the place in a maps app. */
        @JvmStatic
        fun open(context: android.content.Context, geo: GeoAttachment) {
            // Example: lat 55.75, lon 37.62 and title Park give
            // geo:55.75,37.62?q=55.75,37.62(Park). The title is URI-encoded, and a null title
            // gives empty parentheses.
            val uri = android.net.Uri.parse("geo:${geo.lat},${geo.lon}?q=${geo.lat},${geo.lon}(${android.net.Uri.encode(geo.title ?: "")})")
            // If no app handles geo: URIs, the ActivityNotFoundException is caught and nothing is
            // shown.
            try {
                context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, uri))
            } catch (e: android.content.ActivityNotFoundException) {
            }
        }
    }
}
