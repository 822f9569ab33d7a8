package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.Ownable
import com.vk.dto.newsfeed.Owner
import org.json.JSONObject

/**
 * A wall post as the feed shows it.
 */
class Post(
    @get:JvmName("ownerId") val ownerId: Int,
    @get:JvmName("postId") val postId: Int,
    val date: Int,
    val text: String,
    var likesCount: Int,
    var isLiked: Boolean
) : NewsEntry(), Ownable {

    /** The user or community the post is shown from, when the answer named it. */
    override var owner: Owner? = null

    /** The user who wrote a community's post, when the community signs its posts. */
    var signer: Owner? = null

    fun getOwnerId(): Int = ownerId

    fun getPostId(): Int = postId

    override fun getType(): Int = 0

    override fun getItemKey(): String = "${ownerId}_$postId"

    private var trackData: TrackData? = null

    /** A post the owner marked as an advertisement. */
    private var markedAsAds = false

    fun getTrackData(): TrackData? = trackData

    fun isAd(): Boolean = markedAsAds

    /** The server's code of the post in this feed, and the place it was opened from. */
    class TrackData(private val trackCode: String?) {
        private var sourceRef: String? = null

        fun getTrackCode(): String? = trackCode

        fun getSourceRef(): String? = sourceRef

        fun setSourceRef(ref: String?) {
            sourceRef = ref
        }
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(ownerId)
        s.writeInt(postId)
        s.writeInt(date)
        s.writeString(text)
        s.writeInt(likesCount)
        s.writeBoolean(isLiked)
        s.writeString(trackData?.getTrackCode())
        s.writeBoolean(markedAsAds)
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
            ).apply {
                trackData = json.optString("track_code").takeIf { it.isNotEmpty() }?.let { TrackData(it) }
                markedAsAds = json.optInt("marked_as_ads") == 1
            }
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<Post>() {
            override fun createFromSerializer(s: Serializer): Post =
                Post(s.readInt(), s.readInt(), s.readInt(), s.readString() ?: "", s.readInt(), s.readBoolean()).apply {
                    trackData = s.readString()?.let { TrackData(it) }
                    markedAsAds = s.readBoolean()
                }

            override fun newArray(size: Int): Array<Post?> = arrayOfNulls(size)
        }
    }
}
