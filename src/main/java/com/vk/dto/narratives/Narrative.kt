/*
 * Holds a narrative's fixed data together with the mutable favourite, seen, owner and trackCode
 * fields. It implements Favable by mapping isFave and setFave onto isFavorite, and derives
 * isAvailable and isDeletable from canSee and canDelete combined with deleted. parse builds one
 * from an API object without the stories themselves, keeping only their count.
 */
package com.vk.dto.narratives

import com.vk.dto.common.Image
import com.vk.dto.newsfeed.Owner
import com.vk.dto.stories.model.StoryEntry
import core.data.fave.model.Favable
import org.json.JSONObject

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

    /**
     * In parse, a missing or empty access_key becomes null, a missing can_see counts as true, and
     * a cover without cropped_sizes gives no cover. For example, story_ids [5, 9] gives
     * storiesCount 2 while stories stays null.
     */
    companion object {
        /** The API's narrative: its cover's `cropped_sizes`, its stories counted by `story_ids`. */
        @JvmStatic
        fun parse(json: JSONObject): Narrative = Narrative(
            id = json.optInt("id"),
            ownerId = json.optInt("owner_id"),
            title = json.optString("title"),
            accessKey = json.optString("access_key").ifEmpty { null },
            storiesCount = json.optJSONArray("story_ids")?.length() ?: 0,
            cover = json.optJSONObject("cover")?.optJSONArray("cropped_sizes")?.let { Image(it, null) },
            isFavorite = json.optBoolean("is_favorite"),
            canDelete = json.optBoolean("can_delete"),
            canSee = json.optBoolean("can_see", true),
            isSeen = json.optBoolean("seen"),
            deleted = json.optBoolean("is_deleted")
        )
    }
}
