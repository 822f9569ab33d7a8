/*
 * Carries upload parameters as a string map. They are written as a count followed by key and value
 * pairs, and CREATOR reads them back in the same layout.
 */
package com.vk.dto.stories.model

import com.vk.core.serialize.Serializer

/** Parameters sent with a story upload: the story's own settings (its mask, its link...), as request parameters by name. */
data class StoryUploadParams(
    val params: Map<String, String> = emptyMap()
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(params.size)
        for ((key, value) in params) {
            s.writeString(key)
            s.writeString(value)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<StoryUploadParams>() {
            // The count is read once for the range. A null key or value read back throws at the
            // not-null assertion.
            override fun createFromSerializer(s: Serializer) =
                StoryUploadParams((0 until s.readInt()).associate { s.readString()!! to s.readString()!! })
            override fun newArray(size: Int) = arrayOfNulls<StoryUploadParams>(size)
        }
    }
}
