/*
 * Bundles optional video and photo parameters with required upload parameters for a story and
 * streams them through Serializer. The secondary constructor reads the three fields in the order
 * serializeTo writes them, and CREATOR builds instances through that constructor.
 */
package com.vk.im.engine.models.camera

import com.vk.core.serialize.Serializer

class StoryParams(
        val videoParams: VideoParams?,
        val photoParams: PhotoParams?,
        val uploadParams: UploadParams): Serializer.StreamParcelableAdapter() {
    /**
     * The `!!` makes a stream whose upload parameters are null fail here rather than yield a
     * StoryParams.
     */
    constructor(s: Serializer) : this(s.readStreamParcelable<VideoParams>(VideoParams::class.java.classLoader),
            s.readStreamParcelable<PhotoParams>(PhotoParams::class.java.classLoader),
            s.readStreamParcelable<UploadParams>(UploadParams::class.java.classLoader)!!)

    /**
     * Keep this order in step with the reading constructor.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeStreamParcelable(videoParams)
        serializer.writeStreamParcelable(photoParams)
        serializer.writeStreamParcelable(uploadParams)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<StoryParams>() {
            override fun createFromSerializer(s: Serializer): StoryParams {
                return StoryParams(s)
            }

            override fun newArray(size: Int): Array<StoryParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
