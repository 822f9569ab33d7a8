package com.vk.dto.stories.model

import com.vk.core.serialize.Serializer
import com.vk.dto.narratives.Narrative

/**
 * A story as a message's attachment holds it. It is active until expiresAt (seconds);
 * an archived, blocked or deleted story is never available.
 */
class StoryEntry(
    var id: Int = 0,
    var ownerId: Int = 0,
    var accessKey: String? = null,
    var expiresAt: Long = 0L,
    var imageUrl: String? = null,
    var isAnonymous: Boolean = false,
    var isBlocked: Boolean = false,
    var isDeleted: Boolean = false,
    var isMuted: Boolean = false,
    var isArchived: Boolean = false,
    var isEditable: Boolean = false,
    var canSee: Boolean = true,
    var progress: Int = 0
) : Serializer.StreamParcelableAdapter() {

    /** The narrative the story is shown in: its owner and id (0: none) and the narrative itself. */
    var narrativeOwnerId: Int = 0
    var narrativeId: Int = 0
    lateinit var narrative: Narrative

    val isNarrative: Boolean
        get() = narrativeOwnerId != 0

    val isActive: Boolean
        get() = !isArchived && !isDeleted && !isBlocked && expiresAt * 1000L > System.currentTimeMillis()

    fun isAvailable(timeMs: Long): Boolean = !isArchived && !isDeleted && !isBlocked && timeMs < expiresAt * 1000L

    fun isAccessible(): Boolean = canSee && !isDeleted

    /** The preview of the story; [big] asks for the largest one. */
    fun getImageUrl(big: Boolean): String? = imageUrl

    /** The preview cropped to [width] pixels; the story has the one preview. */
    fun getCroppedImageUrl(width: Int): String? = imageUrl

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(accessKey)
        s.writeLong(expiresAt)
        s.writeString(imageUrl)
        s.writeBoolean(isAnonymous)
        s.writeBoolean(isBlocked)
        s.writeBoolean(isDeleted)
        s.writeBoolean(isMuted)
        s.writeBoolean(isArchived)
        s.writeBoolean(isEditable)
        s.writeBoolean(canSee)
        s.writeInt(progress)
        s.writeInt(narrativeOwnerId)
        s.writeInt(narrativeId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<StoryEntry>() {
            override fun createFromSerializer(s: Serializer) = StoryEntry(
                s.readInt(), s.readInt(), s.readString(), s.readLong(), s.readString(),
                s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readBoolean(),
                s.readBoolean(), s.readBoolean(), s.readInt()
            ).apply {
                narrativeOwnerId = s.readInt()
                narrativeId = s.readInt()
            }
            override fun newArray(size: Int) = arrayOfNulls<StoryEntry>(size)
        }
    }
}
