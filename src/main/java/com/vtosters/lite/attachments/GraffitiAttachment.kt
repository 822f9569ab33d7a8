/*
 * Holds a graffiti document's ids, picture URL and pixel size; graffitiId returns the same value
 * as id.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A graffiti (a drawing kept as a document of the server) attached to a comment. */
class GraffitiAttachment(@JvmField val ownerId: Int, @JvmField val id: Int, @JvmField val url: String?) : Attachment() {

    val graffitiId: Int
        get() = id

    /** The drawing's size in pixels, 0 when unknown. */
    @JvmField
    var width: Int = 0

    @JvmField
    var height: Int = 0

    /**
     * buildUrl ignores both ids and always returns null; MAX_SIZE is a compile-time constant
     * shared by all callers.
     */
    companion object {
        /** The largest side a graffiti is shown at, in pixels. */
        const val MAX_SIZE = 400

        /** The address of the drawing's full picture by its ids; none is known here, so rows load [url]. */
        @JvmStatic
        fun buildUrl(ownerId: Int, graffitiId: Int): String? = null
    }
}
