/*
 * Builds the comment request from a post, text, reply target, attachments and sticker. It then
 * turns the returned comment id into a NewsComment filled from the request's own text and
 * attachments and from the current account. create is the only way to build one, and it returns
 * null when there is no post.
 */
package com.vtosters.lite.api.wall

import com.vk.api.base.ApiRequest
import com.vk.core.network.TimeProvider
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.NewsComment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.GraffitiAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.StickerAttachment
import com.vtosters.lite.auth.VKAccountManager
import org.json.JSONObject

/**
 * wall.createComment: a comment under [post] (its text, attachments, the comment it answers, a
 * sticker), answered with the comment as the user now sees it.
 */
class WallAddComment private constructor(
    post: Post,
    private val text: String,
    replyTo: Int,
    private val attachments: List<Attachment>,
    stickerId: Int,
    fromGroup: Boolean,
    ref: String?,
    guid: Long
) : ApiRequest<NewsComment>("wall.createComment") {

    init {
        param("owner_id", post.ownerId)
        param("post_id", post.postId)
        param("message", text)
        if (replyTo != 0) param("reply_to_comment", replyTo)
        // A sticker among the attachments wins over stickerId: with sticker 42 attached and
        // stickerId 7, 42 is sent; with neither, a stickerId of 0 sends nothing.
        val sticker = (attachments.firstOrNull { it is StickerAttachment } as? StickerAttachment)?.id ?: stickerId
        if (sticker != 0) param("sticker_id", sticker)
        // Photos, graffiti and documents become strings of type, owner and id, such as
        // photo5_10,doc-3_8; other attachment types are left out, and an empty result sends null.
        param("attachments", attachments.mapNotNull {
            when (it) {
                is PhotoAttachment -> "photo${it.ownerId}_${it.id}"
                is GraffitiAttachment -> "doc${it.ownerId}_${it.id}"
                is DocumentAttachment -> "doc${it.document.ownerId}_${it.document.id}"
                else -> null
            }
        }.joinToString(",").takeIf { it.isNotEmpty() })
        if (fromGroup) param("from_group", true)
        param("ref", ref)
        // A guid of 0 means none and is not sent.
        if (guid != 0L) param("guid", guid)
    }

    override fun parse(response: JSONObject): NewsComment {
        val account = VKAccountManager.getCurrent()
        // The author, time and edit rights come from the current account and the clock rather than
        // from the reply, of which only comment_id is read.
        return NewsComment(response.getJSONObject("response").getInt("comment_id")).also {
            it.text = text
            it.attachments = attachments
            it.uid = account.uid
            // TimeProvider gives milliseconds, cut down to whole seconds, so 5999 ms gives 5.
            it.time = (TimeProvider.currentTime() / 1000).toInt()
            it.canEdit = true
            it.userName = account.name
            it.userPhoto = account.photo
        }
    }

    companion object {
        /** The request, or null without a post to comment on. */
        @JvmStatic
        fun create(
            post: Post?,
            text: String,
            replyTo: Int,
            attachments: List<Attachment>,
            stickerId: Int,
            fromGroup: Boolean,
            @Suppress("UNUSED_PARAMETER") signed: Boolean,
            ref: String?,
            guid: Long
        ): WallAddComment? = post?.let { WallAddComment(it, text, replyTo, attachments, stickerId, fromGroup, ref, guid) }
    }
}
