package com.vk.dto.narratives

import com.vk.dto.common.Image
import com.vk.dto.stories.model.StoryEntry

/**
 * A narrative: an owner's collection of stories under a title and a cover. One that is deleted,
 * or that the viewer may not see, is not available; only its owner may delete it.
 */
data class Narrative(
    val id: Int,
    val ownerId: Int,
    val title: String,
    val accessKey: String? = null,
    val stories: List<StoryEntry>? = null,
    val storiesCount: Int = stories?.size ?: 0,
    val cover: Image? = null,
    val isFavorite: Boolean = false,
    val canDelete: Boolean = false,
    val canSee: Boolean = true,
    var isSeen: Boolean = false,
    val deleted: Boolean = false
) {
    val isDeleted: Boolean get() = deleted

    val isAvailable: Boolean get() = canSee && !deleted

    val isDeletable: Boolean get() = canDelete && !deleted

    /** The cover's image fit for [width] pixels (null without a cover). */
    fun getCoverUrl(width: Int): String? = cover?.getImageByWidth(width)?.url
}
