/*
 * Holds the title, text and url of a one-button row, reported as type 25. serializeTo writes the
 * three strings in constructor order, and CREATOR reads them back in that order, turning any null
 * into "".
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/** A row with one button (a promoted action: its [text] and the [url] it opens). */
class PromoButton(val title: String, val text: String, val url: String) : NewsEntry() {

    override fun getType(): Int = TYPE

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(text)
        s.writeString(url)
    }

    companion object {
        const val TYPE = 25

        @JvmField
        val CREATOR = object : Serializer.Creator<PromoButton>() {
            override fun createFromSerializer(s: Serializer) = PromoButton(s.readString() ?: "", s.readString() ?: "", s.readString() ?: "")

            override fun newArray(size: Int): Array<PromoButton?> = arrayOfNulls(size)
        }
    }
}
