/*
 * Upload parameters as a string map, written as a count followed by key and value pairs and read
 * back in that order by CREATOR.
 */
package com.vk.dto.stories.model

import com.vk.core.serialize.Serializer

/** Parameters sent with a story upload: the settings of any upload (the receivers, the privacy...), as request parameters by name. */
data class CommonUploadParams(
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
        val CREATOR = object : Serializer.Creator<CommonUploadParams>() {
            override fun createFromSerializer(s: Serializer) =
                CommonUploadParams((0 until s.readInt()).associate { s.readString()!! to s.readString()!! })
            override fun newArray(size: Int) = arrayOfNulls<CommonUploadParams>(size)
        }
    }
}
