/*
 * Wraps an optional local photo file so it can pass through Serializer streams, with serializeTo
 * writing the file and CREATOR reading it back.
 */
package com.vk.im.engine.models.camera

import com.vk.core.serialize.Serializer
import java.io.File

data class PhotoParams(var localFile: File?): Serializer.StreamParcelableAdapter() {

    override fun serializeTo(serializer: Serializer) {
        serializer.writeSerializable(localFile)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PhotoParams>() {
            override fun createFromSerializer(s: Serializer): PhotoParams {
                // Reads the one value serializeTo wrote, so the two sides must change together.
                return PhotoParams(s.readSerializable<File>())
            }

            override fun newArray(size: Int): Array<PhotoParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
