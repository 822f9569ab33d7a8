/*
 * Holds display data for one poster background preview. Identity rests on photoId and ownerId, so
 * a change in selection, color or title does not change equality or hash.
 */
package com.vk.newsfeed.posting.dto

import androidx.annotation.ColorInt
import com.facebook.common.internal.Objects
import com.vk.dto.common.ImageSize

class PosterPreviewItem(
    val photoId: Int,
    val ownerId: Int,
    @ColorInt val color: Int,
    val sizes: List<ImageSize>,
    val isSelected: Boolean,
    val title: String? = null,
    /** Drawn with light content (the background has no front image). */
    val isDarkBackground: Boolean = false,
    val containerExternalBaseColor: String? = null
) {
    /**
     * For example, ownerId 5 and photoId 12 give "5_12".
     */
    val key: String = "${ownerId}_$photoId"

    /**
     * Matches hashCode, which uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        return other is PosterPreviewItem && photoId == other.photoId && ownerId == other.ownerId
    }

    override fun hashCode(): Int {
        return Objects.hashCode(photoId, ownerId)
    }
}
