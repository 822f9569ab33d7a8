package com.vk.dto.narratives

import com.vk.dto.common.Image
import com.vk.dto.newsfeed.Owner
import com.vk.dto.stories.model.StoryEntry
import core.data.fave.model.Favable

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
    var isFavorite: Boolean = false,
    val canDelete: Boolean = false,
    val canSee: Boolean = true,
    var isSeen: Boolean = false,
    val deleted: Boolean = false
) : Favable {
    /** Whose narrative it is (its owner's name on its card), and the list's track code for the stats. */
    var owner: Owner? = null
    var trackCode: String? = null

    val isDeleted: Boolean get() = deleted

    override fun isFave(): Boolean = isFavorite

    override fun setFave(fave: Boolean) {
        isFavorite = fave
    }

    val isAvailable: Boolean get() = canSee && !deleted

    val isDeletable: Boolean get() = canDelete && !deleted

    /** The cover's image fit for [width] pixels (null without a cover). */
    fun getCoverUrl(width: Int): String? = cover?.getImageByWidth(width)?.url
}
