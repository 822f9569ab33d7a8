package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A place attached to a post: its coordinates and, when known, its title and address. */
class GeoAttachment(
    @JvmField val lat: Double,
    @JvmField val lon: Double,
    @JvmField val title: String?,
    @JvmField val address: String?
) : Attachment()
