/*
 * Carries mutable, optional story upload parameters, common upload parameters and an analytics
 * string, and streams them through Serializer. serializeTo writes the two parcelables and then the
 * string, and the Serializer constructor reads them back in that order, so changing only one side
 * breaks decoding. CREATOR builds instances through that constructor.
 */
package com.vk.im.engine.models.camera

import com.vk.core.serialize.Serializer
import com.vk.dto.stories.model.CommonUploadParams
import com.vk.dto.stories.model.StoryUploadParams

data class UploadParams (
        var storyUploadParams: StoryUploadParams? = null,
        var commonUploadParams: CommonUploadParams? = null,
        var analytics: String? = null
): Serializer.StreamParcelableAdapter() {
    /**
     * Unlike StoryParams, no field is forced non-null here, so any value read may be null.
     */
    constructor(s: Serializer) : this(s.readStreamParcelable<StoryUploadParams>(StoryUploadParams::class.java.classLoader),
            s.readStreamParcelable<CommonUploadParams>(CommonUploadParams::class.java.classLoader),
            s.readString())

    override fun serializeTo(serializer: Serializer) {
        serializer.writeStreamParcelable(storyUploadParams)
        serializer.writeStreamParcelable(commonUploadParams)
        serializer.writeString(analytics)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<UploadParams>() {
            override fun createFromSerializer(s: Serializer): UploadParams {
                return UploadParams(s)
            }

            override fun newArray(size: Int): Array<UploadParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
