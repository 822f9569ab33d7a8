/*
 * Reads the account's audio-ad settings from JSON and writes them to and reads them from a
 * Serializer stream. CREATOR must read the fields in the order serializeTo writes them, the int
 * before the string list. A null JSON gives a zero limit and no sections.
 */
package com.vk.dto.account

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** The account's audio advertising: how many a day, and the sections of the player that show them. */
data class AudioAdConfig(
    val dayLimit: Int = 0,
    val sections: List<String> = emptyList()
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(dayLimit)
        s.writeStringList(sections)
    }

    companion object {
        fun parse(json: JSONObject?): AudioAdConfig {
            json ?: return AudioAdConfig()
            val sections = json.optJSONArray("sections")
            // A missing "sections" array gives an empty list; the !! is reached only when the
            // array exists and has items.
            return AudioAdConfig(json.optInt("day_limit", 0), (0 until (sections?.length() ?: 0)).map { sections!!.getString(it) })
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<AudioAdConfig>() {
            // A null list read from the stream becomes an empty one.
            override fun createFromSerializer(s: Serializer) = AudioAdConfig(s.readInt(), s.readStringList() ?: emptyList())
            override fun newArray(size: Int) = arrayOfNulls<AudioAdConfig>(size)
        }
    }
}
