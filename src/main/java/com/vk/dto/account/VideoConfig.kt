/*
 * Holds the video player flags and minimum lengths and writes them to and reads them from a
 * Serializer stream. parse builds a config from the "autoplay" key, false when absent or when the
 * JSON is null.
 */
package com.vk.dto.account

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** The account's video player settings. */
data class VideoConfig(
    val autoPlay: Boolean = false,
    val gifAutoplay: Boolean = false,
    val videoAutoplay: Boolean = false,
    val videoDiscover: Boolean = false,
    val useVigo: Boolean = false,
    val minSuggestedVideoLength: Int = 0,
    val minSuggestedStoryClipLength: Int = 0
) : Serializer.StreamParcelableAdapter() {

    /**
     * Five booleans, then two ints; the stream holds no names, so CREATOR has to read them in
     * exactly this order.
     */
    override fun serializeTo(s: Serializer) {
        s.writeBoolean(autoPlay)
        s.writeBoolean(gifAutoplay)
        s.writeBoolean(videoAutoplay)
        s.writeBoolean(videoDiscover)
        s.writeBoolean(useVigo)
        s.writeInt(minSuggestedVideoLength)
        s.writeInt(minSuggestedStoryClipLength)
    }

    companion object {
        fun parse(json: JSONObject?): VideoConfig =
            if (json == null) VideoConfig() else VideoConfig(autoPlay = json.optBoolean("autoplay", false))

        @JvmField
        val CREATOR = object : Serializer.Creator<VideoConfig>() {
            // Positional reads match serializeTo's order; moving a field in one place without the
            // other puts values into the wrong fields.
            override fun createFromSerializer(s: Serializer) =
                VideoConfig(s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readInt(), s.readInt())
            override fun newArray(size: Int) = arrayOfNulls<VideoConfig>(size)
        }
    }
}
