package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * A wall post as the feed shows it.
 */
class Post(
    val ownerId: Int,
    val postId: Int,
    val date: Int,
    val text: String,
    var likesCount: Int,
    var isLiked: Boolean
) : NewsEntry() {

    override fun getType(): Int = 0

    override fun getItemKey(): String = "${ownerId}_$postId"

    override fun serializeTo(s: Serializer) {
        s.writeInt(ownerId)
        s.writeInt(postId)
        s.writeInt(date)
        s.writeString(text)
        s.writeInt(likesCount)
        s.writeBoolean(isLiked)
    }

    companion object {
        @JvmStatic
        fun parse(json: JSONObject): Post {
            val likes = json.optJSONObject("likes")
            return Post(
                json.optInt("owner_id", json.optInt("source_id")),
                json.optInt("post_id", json.optInt("id")),
                json.optInt("date"),
                json.optString("text"),
                likes?.optInt("count") ?: 0,
                likes?.optInt("user_likes") == 1
            )
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<Post>() {
            override fun createFromSerializer(s: Serializer): Post =
                Post(s.readInt(), s.readInt(), s.readInt(), s.readString() ?: "", s.readInt(), s.readBoolean())

            override fun newArray(size: Int): Array<Post?> = arrayOfNulls(size)
        }
    }
}
