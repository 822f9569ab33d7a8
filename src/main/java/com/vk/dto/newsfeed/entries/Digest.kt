/*
 * A feed entry of type 28 holding a title, a template string and a list of posts, each wrapped in
 * a DigestItem. The stream is the title, the template, the post count and then each post. feedId
 * and trackCode are not part of it, so a restored digest has them null.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/**
 * A digest: a titled block of posts, shown as a list ([getTemplate] "list": one row a post) or a
 * grid ("grid").
 */
class Digest(val title: String, private val template: String, private val items: ArrayList<DigestItem>?) : NewsEntry() {

    override fun getType(): Int = TYPE

    fun getTemplate(): String = template

    /** The feed of the digest's own (the screen its posts open in) and the code its opens are reported with. */
    var feedId: String? = null
    var trackCode: String? = null

    fun getItems(): ArrayList<DigestItem>? = items

    /** One post of the digest. */
    class DigestItem(private val post: Post) {
        fun getPost(): Post = post
    }

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(template)
        // A null items list is written as count 0, so it comes back as an empty list rather than
        // null.
        s.writeInt(items?.size ?: 0)
        items?.forEach { s.writeStreamParcelable(it.getPost()) }
    }

    companion object {
        const val TYPE = 28

        @JvmField
        val CREATOR = object : Serializer.Creator<Digest>() {
            override fun createFromSerializer(s: Serializer): Digest {
                val title = s.readString() ?: ""
                val template = s.readString() ?: ""
                val items = ArrayList<DigestItem>()
                // Reads exactly the count written before it; the !! throws if the stream holds a
                // null post.
                repeat(s.readInt()) { items += DigestItem(s.readStreamParcelable<Post>(Post::class.java.classLoader)!!) }
                return Digest(title, template, items)
            }

            override fun newArray(size: Int): Array<Digest?> = arrayOfNulls(size)
        }
    }
}
