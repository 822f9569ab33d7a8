/*
 * A serializable record of how much of a video has been watched in one viewing: the range
 * currently being played plus a list of finished ranges, along with session and display fields.
 * viewId and segmentLength are fixed at construction, and everything else is mutable. serializeTo
 * and CREATOR write and read the fields in the same fixed sequence, so both must change together.
 */
package com.vk.libvideo.storage

import com.vk.api.base.utils.Range
import com.vk.core.serialize.Serializer

class CachedVideoViewedSegments(
    val viewId: Int,
    val segmentLength: Int
) : Serializer.StreamParcelableAdapter() {

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<CachedVideoViewedSegments>() {
            // Kotlin evaluates named arguments in the order they are written, so the order of the
            // argument lines below is the stream read order. It must match serializeTo field for
            // field; swapping two lines would assign values to the wrong fields or misread the
            // stream.
            override fun createFromSerializer(serializer: Serializer): CachedVideoViewedSegments {
                // viewId and segmentLength are read into locals first because they come first in
                // the stream.
                val viewId = serializer.readInt()
                val segmentLength = serializer.readInt()
                return CachedVideoViewedSegments(
                    viewId = viewId,
                    segmentLength = segmentLength,
                    videoUrl = serializer.readString(),
                    currentRange = serializer.readStreamParcelable<Range>(Range::class.java.classLoader),
                    segments = serializer.readStreamParcelableList(Range::class.java.classLoader),
                    sessionId = serializer.readString(),
                    sessionIndex = serializer.readInt(),
                    tag = serializer.readString(),
                    sourceId = serializer.readString(),
                    coverUrl = serializer.readString(),
                    count = serializer.readInt(),
                    status = serializer.readString(),
                    label = serializer.readString(),
                    extra = serializer.readString(),
                    ended = serializer.readBoolean()
                )
            }

            // Used by the Serializer framework to allocate arrays of this type.
            override fun newArray(size: Int) = arrayOfNulls<CachedVideoViewedSegments>(size)
        }
    }

    var videoUrl: String? = null
    var currentRange: Range? = null
    /**
     * A val list owned by this object. The constructors and setSegments copy elements into it and
     * never keep the caller's list.
     */
    val segments = ArrayList<Range>()
    var sessionId: String? = null
    var sessionIndex = 0
    var tag: String? = null
    var sourceId: String? = null
    var coverUrl: String? = null
    var count = 0
    var status: String? = null
    var label: String? = null
    var extra: String? = null
    var ended = false

    /**
     * A shorter constructor for the playback ranges only. The remaining fields keep their
     * defaults: null strings, zero counts and ended false.
     */
    constructor(
        viewId: Int,
        segmentLength: Int,
        currentRange: Range?,
        segments: ArrayList<Range>?
    ) : this(viewId, segmentLength) {
        this.currentRange = currentRange
        // A null segments argument leaves the list empty rather than failing.
        segments?.let { this.segments.addAll(it) }
    }

    /**
     * The full constructor used when reading from a stream. Every field that serializeTo writes is
     * set here.
     */
    constructor(
        viewId: Int,
        segmentLength: Int,
        videoUrl: String?,
        currentRange: Range?,
        segments: ArrayList<Range>?,
        sessionId: String?,
        sessionIndex: Int,
        tag: String?,
        sourceId: String?,
        coverUrl: String?,
        count: Int,
        status: String?,
        label: String?,
        extra: String?,
        ended: Boolean
    ) : this(viewId, segmentLength) {
        this.videoUrl = videoUrl
        this.currentRange = currentRange
        segments?.let { this.segments.addAll(it) }

        this.sessionId = sessionId
        this.sessionIndex = sessionIndex
        this.tag = tag
        this.sourceId = sourceId
        this.coverUrl = coverUrl
        this.count = count
        this.status = status
        this.label = label
        this.extra = extra
        this.ended = ended
    }

    /**
     * Nullable strings and currentRange are written as they are, including nulls, and read back
     * with the matching read calls in CREATOR.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(viewId)
        serializer.writeInt(segmentLength)

        serializer.writeString(videoUrl)
        serializer.writeStreamParcelable(currentRange)
        serializer.writeStreamParcelableList(segments)

        serializer.writeString(sessionId)
        serializer.writeInt(sessionIndex)
        serializer.writeString(tag)

        serializer.writeString(sourceId)
        serializer.writeString(coverUrl)
        serializer.writeInt(count)
        serializer.writeString(status)
        serializer.writeString(label)
        serializer.writeString(extra)
        serializer.writeBoolean(ended)
    }

    /**
     * Replaces the whole list contents instead of appending to them.
     */
    fun setSegments(segments: List<Range>) {
        this.segments.clear()
        this.segments.addAll(segments)
    }
}
