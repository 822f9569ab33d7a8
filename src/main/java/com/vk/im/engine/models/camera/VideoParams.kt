/*
 * Carries the settings for one recorded video clip (source file, preview, mirroring, audio muting,
 * size, transform matrix, trim range, separate audio track and its range, corner radius) and moves
 * them through the Serializer stream format. The secondary constructor reads fields in exactly the
 * order serializeTo writes them, and CREATOR calls that constructor, so both sides must be changed
 * together. Equality, hashing and toString cover all fourteen properties.
 */
package com.vk.im.engine.models.camera

import com.vk.core.serialize.Serializer
import java.io.File

class VideoParams(
        val localFile: File,
        val layerIndices: IntArray? = null,
        val previewFile: File? = null,
        val mirror: Boolean = false,
        val disableAudio: Boolean = false,
        val videoWidth: Int = 0,
        val videoHeight: Int = 0,
        val matrix: FloatArray? = null,
        val startTimeMs: Long = 0,
        val endTimeMs: Long = 0,
        val audioFile: File? = null,
        val audioStartMs: Int = 0,
        val audioFinishMs: Int = 0,
        val frameRadius: Int = 0
) : Serializer.StreamParcelableAdapter() {

    /**
     * Each read must match the type and position of the matching write in serializeTo; adding,
     * removing or reordering a field on only one side shifts every later value. A null localFile
     * in the stream throws at the !! assertion.
     */
    constructor(serializer: Serializer) : this(
            localFile = serializer.readSerializable()!!,
            layerIndices = serializer.readIntArray(),
            previewFile = serializer.readSerializable(),
            mirror = serializer.readByte() != 0.toByte(),
            disableAudio = serializer.readByte() != 0.toByte(),
            videoWidth = serializer.readInt(),
            videoHeight = serializer.readInt(),
            matrix = serializer.readFloatArray(),
            startTimeMs = serializer.readLong(),
            endTimeMs = serializer.readLong(),
            audioFile = serializer.readSerializable(),
            audioStartMs = serializer.readInt(),
            audioFinishMs = serializer.readInt(),
            frameRadius = serializer.readInt()
    )

    override fun serializeTo(s: Serializer) {
        s.writeSerializable(localFile)
        s.writeIntArray(layerIndices)
        s.writeSerializable(previewFile)
        // Written as 1 or 0 to pair with the nonzero-byte check in the reading constructor.
        s.writeByte(if (mirror) 1.toByte() else 0.toByte())
        s.writeByte(if (disableAudio) 1.toByte() else 0.toByte())
        s.writeInt(videoWidth)
        s.writeInt(videoHeight)
        s.writeFloatArray(matrix)
        s.writeLong(startTimeMs)
        s.writeLong(endTimeMs)
        s.writeSerializable(audioFile)
        s.writeInt(audioStartMs)
        s.writeInt(audioFinishMs)
        s.writeInt(frameRadius)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoParams) return false

        if (localFile != other.localFile) return false
        // arrays are compared by reference
        if (layerIndices != other.layerIndices) return false
        if (previewFile != other.previewFile) return false
        if (mirror != other.mirror) return false
        if (disableAudio != other.disableAudio) return false
        if (videoWidth != other.videoWidth) return false
        if (videoHeight != other.videoHeight) return false
        if (matrix != other.matrix) return false
        if (startTimeMs != other.startTimeMs) return false
        if (endTimeMs != other.endTimeMs) return false
        if (audioFile != other.audioFile) return false
        if (audioStartMs != other.audioStartMs) return false
        if (audioFinishMs != other.audioFinishMs) return false
        if (frameRadius != other.frameRadius) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier scheme, while nullable fields contribute 0 when null and
        // the arrays contribute their content hashes.
        var result = localFile.hashCode()
        result = 31 * result + (layerIndices?.contentHashCode() ?: 0)
        result = 31 * result + (previewFile?.hashCode() ?: 0)
        result = 31 * result + (if (mirror) 1 else 0)
        result = 31 * result + (if (disableAudio) 1 else 0)
        result = 31 * result + videoWidth
        result = 31 * result + videoHeight
        result = 31 * result + (matrix?.contentHashCode() ?: 0)
        // Folds the 64-bit value into 32 bits by xoring its high half into its low half, e.g.
        // 0x1_0000_0005 becomes 5 xor 1 = 4.
        result = 31 * result + (startTimeMs xor (startTimeMs ushr 32)).toInt()
        result = 31 * result + (endTimeMs xor (endTimeMs ushr 32)).toInt()
        result = 31 * result + (audioFile?.hashCode() ?: 0)
        result = 31 * result + audioStartMs
        result = 31 * result + audioFinishMs
        result = 31 * result + frameRadius
        return result
    }

    override fun toString(): String {
        return "VideoParams(" +
                "localFile=$localFile, " +
                "layerIndices=${layerIndices.contentToString()}, " +
                "previewFile=$previewFile, " +
                "mirror=$mirror, " +
                "disableAudio=$disableAudio, " +
                "videoWidth=$videoWidth, " +
                "videoHeight=$videoHeight, " +
                "matrix=${matrix.contentToString()}, " +
                "startTimeMs=$startTimeMs, " +
                "endTimeMs=$endTimeMs, " +
                "audioFile=$audioFile, " +
                "audioStartMs=$audioStartMs, " +
                "audioFinishMs=$audioFinishMs, " +
                "frameRadius=$frameRadius)"
    }

    companion object {
        /**
         * Exposes CREATOR as a plain static field rather than a property getter reached through
         * the companion object.
         */
        @JvmField
        val CREATOR = object : Serializer.Creator<VideoParams>() {
            override fun createFromSerializer(s: Serializer): VideoParams {
                return VideoParams(s)
            }

            // Returns an array of the requested size filled with nulls, which callers fill in
            // later.
            override fun newArray(size: Int): Array<VideoParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
