/*
 * Describes the request the composer was opened with. The constructor fixes the target wall and
 * the optional poster fields, while file, backgroundId and accessHash stay mutable for later steps
 * to fill in.
 */
package com.vk.newsfeed.posting.dto

/**
 * What the composer was opened for: the wall that gets the post (ownerId), and for a post with a
 * poster its background (extraId) and category.
 */
class PostingRequestParams(
    val ownerId: Int?,
    val categoryId: Int? = null,
    val signature: String? = null,
    val extraId: Int? = null
) {
    /** A poster made from the user's own picture: the picture to upload, then the background the server saved. */
    var file: java.io.File? = null
    /**
     * Stays 0 until some step assigns it, because it is non-null with no other default.
     */
    var backgroundId: Int = 0
    var accessHash: String? = null
}
