/*
 * Holds an audio message attachment: server ids, duration, a waveform byte array, title and
 * artist, a local file URI, a remote url and hash, a transcript state and a played flag. CREATOR
 * rebuilds instances through the private Serializer constructor, which reads fields in the same
 * order serializeTo writes them, so the two lists must change together. copy and the copy
 * constructor both go through copyFrom, while equals and hashCode cover every stored field and
 * treat the waveform by content.
 */
package com.vk.im.engine.models.attaches

import android.annotation.SuppressLint
import com.vk.core.extensions.toFile
import com.vk.core.extensions.toUri
import com.vk.core.serialize.Serializer
import java.io.File

@SuppressLint("ParcelCreator")
class AttachAudioMsg() : AttachWithId, WithLocalFile {

    override var id = 0
    override var ownerId = 0
    var duration = 0
    /**
     * Starts as an empty array rather than null, so contentEquals, contentHashCode and
     * contentToString work on a fresh instance.
     */
    var waveForm: ByteArray = ByteArray(0)
    override var title = ""
    var artist = ""

    var localFileUri = ""
    /**
     * Parsed again from localFileUri on each read, and the !! throws a NullPointerException
     * whenever toFile yields null for the stored string.
     */
    override val localFile: File
        get() = localFileUri.toUri().toFile()!!

    var url = ""
    var hash = ""

    /**
     * Meant to hold STATE_NONE, STATE_FINISHED or STATE_FAILED; for any other number all three
     * isTranscript checks return false.
     */
    var transcriptState = STATE_NONE
    // Был ли проигран за прослушиваение трека в клиенте
    var played = false

    override var localId = 0
    override var syncState = AttachSyncState.DONE

    private constructor(s: Serializer) : this() {
        readFields(s)
    }

    constructor(msg: AttachAudioMsg) : this() {
        copyFrom(msg)
    }

    /**
     * Reads localId and the syncState int first, then the rest in exactly the order serializeTo
     * writes them; each !! throws if the stream yields null where a string or array is expected.
     */
    private fun readFields(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        ownerId = s.readInt()
        duration = s.readInt()
        waveForm = s.readByteArray()!!
        title = s.readString()!!
        artist = s.readString()!!
        localFileUri = s.readString()!!
        url = s.readString()!!
        hash = s.readString()!!
        transcriptState = s.readInt()
        played = s.readBoolean()
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeInt(duration)
        s.writeByteArray(waveForm)
        s.writeString(title)
        s.writeString(artist)
        s.writeString(localFileUri)
        s.writeString(url)
        s.writeString(hash)
        s.writeInt(transcriptState)
        s.writeBoolean(played)
    }

    override fun copy(): AttachAudioMsg {
        return AttachAudioMsg(this)
    }

    fun copyFrom(msg: AttachAudioMsg) {
        localId = msg.localId
        syncState = msg.syncState
        id = msg.id
        ownerId = msg.ownerId
        duration = msg.duration
        // The array is cloned so that changing a byte in one object's waveform leaves the other
        // untouched; the strings can be shared because they are immutable.
        waveForm = msg.waveForm.copyOf()
        title = msg.title
        artist = msg.artist
        localFileUri = msg.localFileUri
        url = msg.url
        hash = msg.hash
        transcriptState = msg.transcriptState
        played = msg.played
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttachAudioMsg

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (ownerId != other.ownerId) return false
        if (duration != other.duration) return false
        // != on arrays would compare references, so two objects made by copyFrom would differ;
        // contentEquals compares the bytes instead.
        if (!waveForm.contentEquals(other.waveForm)) return false
        if (title != other.title) return false
        if (artist != other.artist) return false
        if (localFileUri != other.localFileUri) return false
        if (url != other.url) return false
        if (hash != other.hash) return false
        if (transcriptState != other.transcriptState) return false
        if (played != other.played) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + duration
        // contentHashCode agrees with the contentEquals test, so equal objects get equal hashes.
        result = 31 * result + waveForm.contentHashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + artist.hashCode()
        result = 31 * result + localFileUri.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + hash.hashCode()
        result = 31 * result + transcriptState.hashCode()
        result = 31 * result + played.hashCode()
        return result
    }

    /**
     * For example, transcriptState 1 makes only isTranscriptDone return true.
     */
    fun isTranscriptFailed() = transcriptState == STATE_FAILED

    fun isTranscriptDone() = transcriptState == STATE_FINISHED

    fun isTranscriptNone() = transcriptState == STATE_NONE

    /**
     * Prints only some fields: title, artist, url, hash, transcriptState and played are left out.
     */
    override fun toString() = "AttachAudioMsg(" +
            "localId=$localId, " +
            "syncState=$syncState, " +
            "id=$id, " +
            "ownerId=$ownerId, " +
            "duration=$duration, " +
            "waveForm=${waveForm.contentToString()}, " +
            "localFileUri='$localFileUri')"

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, so Java code can reach it as
         * AttachAudioMsg.CREATOR.
         */
        @JvmField
        val CREATOR: Serializer.Creator<AttachAudioMsg> = object : Serializer.Creator<AttachAudioMsg>() {
            override fun createFromSerializer(s: Serializer): AttachAudioMsg {
                return AttachAudioMsg(s)
            }
            override fun newArray(size: Int): Array<AttachAudioMsg?> {
                return arrayOfNulls(size)
            }
        }
        const val STATE_NONE = 0
        const val STATE_FINISHED = 1
        const val STATE_FAILED = 2
    }
}
