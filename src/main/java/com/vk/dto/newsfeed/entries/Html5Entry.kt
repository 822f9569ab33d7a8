/*
 * Holds a block drawn by a web page. The title, url and optional footer come in through the
 * constructor, and the header fields are set afterwards. Only title, url and footer are written to
 * a Serializer, so a rebuilt entry has the default icon, an empty description and null ad fields.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/** A block drawn by a web page ([url]), with a header and, when [footer] is set, a disclaimer row. */
class Html5Entry(val title: String, val url: String, val footer: String?) : NewsEntry() {

    override fun getType(): Int = TYPE

    /**
     * Both null and "" count as no footer.
     */
    fun hasFooter(): Boolean = !footer.isNullOrEmpty()

    /** The header's icon, its text and the words added after it, the ad's id and what a tap on the header does. */
    var icon: com.vk.dto.common.Image = com.vk.dto.common.Image(emptyList())
    var description: String = ""
    var additionalText: String? = null
    var adId: String? = null
    var action: com.vk.dto.common.Action? = null

    /** The page's frame: its width to height ([ratio], 0 when the server gave none). */
    val frame = Frame(0f)

    class Frame(val ratio: Float)

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(url)
        s.writeString(footer)
    }

    companion object {
        const val TYPE = 19

        @JvmField
        val CREATOR = object : Serializer.Creator<Html5Entry>() {
            // Reads in the order serializeTo writes. A null title or url becomes "", and a null
            // footer stays null.
            override fun createFromSerializer(s: Serializer) = Html5Entry(s.readString() ?: "", s.readString() ?: "", s.readString())

            override fun newArray(size: Int): Array<Html5Entry?> = arrayOfNulls(size)
        }
    }
}
