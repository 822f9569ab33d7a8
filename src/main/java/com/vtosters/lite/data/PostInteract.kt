/*
 * Carries one post's identity and the place it was shown, and turns each user action into a
 * post_interaction event through Analytics. create picks the post out of a feed entry. setLink
 * stores a link that later one-argument reports reuse. track, send and report(type) all end in the
 * two-argument report.
 */
package com.vtosters.lite.data

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost

/**
 * What the user did with a post of a list (opened it, expanded its text, followed a link ...),
 * reported to the statistics with the place it was shown ([ref]) and the post's track code.
 */
class PostInteract(
    val ref: String,
    val ownerId: Int,
    val postId: Int,
    val trackCode: String?
) {
    /**
     * The link is kept after use, so every later report(type) carries it until setLink changes it.
     */
    private var link: String? = null

    /** An interaction with a feed notice: [itemId] is the notice's id. */
    constructor(ref: String, ownerId: Int, itemId: String?, trackCode: String?) : this(ref, ownerId, itemId?.toIntOrNull() ?: 0, trackCode)

    /** The link the next reported action is about. */
    fun setLink(url: String?): PostInteract = apply { link = url }

    fun report(type: Type) = report(type, link)

    fun report(type: Type, link: String?) {
        // post_id is the owner and post ids joined by an underscore, for example -1_42. action is
        // the enum constant's name exactly as declared.
        Analytics.event("post_interaction")
            .put("ref", ref)
            .put("post_id", "${ownerId}_$postId")
            .put("track_code", trackCode)
            .put("action", type.name)
            .put("link", link)
            .send()
    }

    fun track(type: Type) = report(type)

    fun send(type: Type) = report(type)

    enum class Type {
        open, open_user, open_group, open_photo, expand, expand_attach, link_click, attached_link_click,
        snippet_action, snippet_button_action, audio_start
    }

    companion object {
        /** The interactions of [entry] (its post, for a promoted one) shown at [ref]. */
        @JvmStatic
        fun create(entry: NewsEntry, ref: String?): PostInteract {
            // An entry that is neither a post nor a promoted post gives owner 0, post 0 and no
            // track code.
            val post = when (entry) {
                is Post -> entry
                is PromoPost -> entry.getPost()
                else -> null
            }
            // A null ref is replaced rather than kept null.
            return PostInteract(ref ?: "", post?.ownerId ?: 0, post?.postId ?: 0, post?.getTrackData()?.getTrackCode())
        }
    }
}
