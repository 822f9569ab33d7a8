/*
 * Wraps a podcast episode as a message attachment, deriving its id and owner id from the episode
 * when it is constructed. Only localId, sync state and the episode are serialized, in that order.
 * CREATOR reads them back in the same order and passes them to the primary constructor, which
 * derives id and owner id again. The title is a link-style string built from the episode's owner
 * id and id.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.content.PodcastEpisode

class AttachPodcastEpisode(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    val podcastEpisode: PodcastEpisode
) : AttachWithId {
    /**
     * Set once at construction from the episode, so there is no need to serialize it.
     */
    override val id: Int = podcastEpisode.id

    override val ownerId: Int = podcastEpisode.ownerId

    /**
     * Example: owner id 3 and episode id 12 give the fixed prefix followed by 3_12.
     */
    override val title: String
        get() {
            val sb = StringBuilder()
            sb.append("https://vk.com/podcast").append(podcastEpisode.ownerId)
            sb.append('_').append(podcastEpisode.id)
            return sb.toString()
        }

    val isExplicit: Boolean
        get() = podcastEpisode.isExplicit

    /**
     * Unlike a fresh instance, the copy keeps the local id and sync state and shares the same
     * episode object.
     */
    constructor(other: AttachPodcastEpisode) : this(
        localId = other.localId,
        syncState = other.syncState,
        podcastEpisode = other.podcastEpisode
    )

    override fun copy(): AttachPodcastEpisode {
        return AttachPodcastEpisode(this)
    }

    /**
     * id and ownerId come from the episode, so once the episodes are equal these two checks match
     * as well.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachPodcastEpisode) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (podcastEpisode != other.podcastEpisode) return false
        if (id != other.id) return false
        if (ownerId != other.ownerId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + podcastEpisode.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        return result
    }

    override fun toString(): String {
        return "AttachPodcastEpisode(localId=$localId, syncState=$syncState, podcastEpisode=$podcastEpisode, id=$id, ownerId=$ownerId)"
    }

    /**
     * The write order must match the reads in CREATOR.createFromSerializer.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeStreamParcelable(podcastEpisode)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachPodcastEpisode> = object : Serializer.Creator<AttachPodcastEpisode>() {
            override fun createFromSerializer(s: Serializer): AttachPodcastEpisode {
                // Arguments are evaluated in the order written, so the reads run as localId,
                // syncState, episode. A null episode in the stream throws.
                return AttachPodcastEpisode(
                    localId = s.readInt(),
                    syncState = AttachSyncState.fromInt(s.readInt()),
                    podcastEpisode = s.readStreamParcelable(PodcastEpisode::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<AttachPodcastEpisode?> = arrayOfNulls(size)
        }
    }
}
