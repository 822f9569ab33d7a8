/*
 * Podcast header data built from the server's JSON by parse, which fills all the constructor
 * fields in one pass; thumb and Owner.getImageUrl only read from the Thumb objects that parse
 * made.
 */
package com.vk.dto.podcast

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Thumb
import org.json.JSONObject

/**
 * A podcast's page header: title, category, description, cover and authors, its trailer [track],
 * and the user's relation to it: [canJoinGroup] (the owner is a community the user has not
 * joined), [isSubscribed] (its notifications are on) and [isEditable] (notifications are offered).
 */
class PodcastInfo(
    val title: String?,
    val subtitle: String?,
    val category: String?,
    val description: String?,
    val cover: Thumb?,
    val owners: List<Owner>?,
    val track: MusicTrack?,
    val canJoinGroup: Boolean,
    val isSubscribed: Boolean,
    val isEditable: Boolean
) {
    val thumb: Thumb? get() = cover

    /** An author of the podcast, shown by photo. */
    class Owner(val name: String?, private val photo: Thumb?) {
        /**
         * Null when the owner came without a photo object.
         */
        fun getImageUrl(size: Int): String? = photo?.getUrl(size)
    }

    companion object {
        @JvmStatic
        fun parse(o: JSONObject): PodcastInfo {
            // Null when the JSON has no owners array and an empty list when the array is empty;
            // getJSONObject throws if an element is not an object.
            val owners = o.optJSONArray("owners")?.let { arr ->
                (0 until arr.length()).map { i ->
                    val owner = arr.getJSONObject(i)
                    // optString gives an empty name, not null, when the key is missing.
                    Owner(owner.optString("name"), owner.optJSONObject("photo")?.let { Thumb(it) })
                }
            }
            // optString returns an empty string for a missing key, so ifEmpty turns both absent
            // and empty text into null; the three flags default to false.
            return PodcastInfo(
                o.optString("title").ifEmpty { null },
                o.optString("subtitle").ifEmpty { null },
                o.optString("category").ifEmpty { null },
                o.optString("description").ifEmpty { null },
                o.optJSONObject("cover")?.let { Thumb(it) },
                owners,
                o.optJSONObject("trailer")?.let { MusicTrack(it) },
                o.optBoolean("can_join_group"),
                o.optBoolean("is_subscribed"),
                o.optBoolean("notifications_available")
            )
        }
    }
}
