/*
 * Pairs a Post with an advertiser's disclaimer as type 18. Its item key is the wrapped post's key,
 * so both match the same item. The post is written as a nested stream parcelable before the
 * disclaimer, and adMarker is not stored.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/** A promoted post: the post itself and the advertiser's disclaimer shown under it. */
class PromoPost(private val post: Post, private val disclaimer: String) : NewsEntry() {

    override fun getType(): Int = TYPE

    fun getPost(): Post = post

    fun getDisclaimer(): String = disclaimer

    /** The advertiser's mark shown over the post ("Advertisement"), empty for none. */
    var adMarker: String = ""

    override fun getItemKey(): String? = post.getItemKey()

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(post)
        s.writeString(disclaimer)
    }

    companion object {
        const val TYPE = 18

        @JvmField
        val CREATOR = object : Serializer.Creator<PromoPost>() {
            override fun createFromSerializer(s: Serializer): PromoPost =
                PromoPost(s.readStreamParcelable<Post>(Post::class.java.classLoader)!!, s.readString() ?: "")

            override fun newArray(size: Int): Array<PromoPost?> = arrayOfNulls(size)
        }
    }
}
