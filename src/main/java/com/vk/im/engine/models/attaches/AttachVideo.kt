/*
 * Wraps a VideoFile together with the state of a video attachment: remote, preview and local image
 * lists, a local file URI, an upload offset, a local id and a sync state. Most read-only
 * properties forward to the current videoFile and turn null strings into "". serializeTo writes
 * the fields in a fixed order, and the private Serializer constructor, reached through CREATOR,
 * reads them back in that same order. musicVideoParams is derived from videoFile and is recomputed
 * wherever videoFile is assigned, so the two stay in step.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.extensions.toFile
import com.vk.core.extensions.toUri
import com.vk.core.serialize.Serializer
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.MusicVideoParams
import com.vk.im.engine.models.camera.VideoParams
import java.io.File

class AttachVideo : AttachWithId, WithPreview, WithLocalFile {
    /**
     * Reads fields in exactly the order serializeTo writes them, so reordering either side shifts
     * every later value. Each !! throws if the stream holds null for that slot. uploadOffset comes
     * from the stream here, so the date-based default does not apply.
     */
    private constructor(serializer: Serializer) : this(
        videoFile = serializer.readStreamParcelable<VideoFile>(VideoFile::class.java.classLoader)!!,
        imageList = serializer.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
        previewList = serializer.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
        localImageList = serializer.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
        localFileUri = serializer.readString()!!,
        localId = serializer.readInt(),
        syncState = AttachSyncState.fromInt(serializer.readInt()),
        uploadOffset = serializer.readLong()
    )

    // uploadOffset is not copied and falls back to its default value
    constructor(
        video: AttachVideo
    ) : this(
        video.videoFile,
        video.imageList.copy(),
        video.previewList.copy(),
        video.localImageList.copy(),
        video.localFileUri,
        localId = video.localId,
        syncState = video.syncState
    )

    val sessionKey: String
        get() = videoFile.sessionKey ?: ""

    override val title: String
        get() = videoFile.title ?: ""

    val height: Int
        get() = videoFile.height

    val width: Int
        get() = videoFile.width

    val description: String
        get() = videoFile.description ?: ""

    val restrictionMessage: String
        get() = videoFile.restrictionMessage ?: ""

    val duration: Int
        get() = videoFile.duration

    val isHd: Boolean
        get() = videoFile.isHd

    val isEmbeddable: Boolean
        get() = videoFile.isEmbeddable

    val isContentRestricted: Boolean
        get() = videoFile.contentRestricted

    val isConverting: Boolean
        get() = videoFile.isConverting

    val isLive: Boolean
        get() = videoFile.isLive()

    val isPremiere: Boolean
        get() = videoFile.isPremiere()

    /**
     * The constant is on the left, so a null type gives false rather than an exception.
     */
    val isMusicVideo: Boolean
        get() = "music_video" == videoFile.type

    val isProcessing: Boolean
        get() = videoFile.isProcessing

    val platform: String
        get() = videoFile.platform ?: ""

    val viewCount: Int
        get() = videoFile.viewCount

    /** What a video shows in the place of its length, when it has such: the site it is played from. */
    val label: String
        get() = platform

    val hasLocalImages: Boolean
        get() = localImageList.hasImages()

    /**
     * The copy constructor passes this same VideoFile object, not a copy, so an attach and its
     * copy() share it. id, ownerId and setSessionKey all write into it, and both attaches see
     * those writes.
     */
    var videoFile: VideoFile
        private set

    var imageList: ImageList

    var previewList: ImageList

    var localImageList: ImageList

    var localFileUri: String

    /**
     * Not written by serializeTo and not carried by the copy constructor; only copyFrom takes it
     * over.
     */
    var videoParams: VideoParams? = null

    /**
     * Serialized and taken over by copyFrom. Without an explicit value it is 1000 times
     * videoFile.date.
     */
    var uploadOffset: Long
    /**
     * Null unless videoFile is a MusicVideoFile. It is set only in the primary constructor and in
     * copyFrom, both through createParams.
     */
    var musicVideoParams: MusicVideoParams? = null
        private set

    override var localId: Int

    override var syncState: AttachSyncState

    /**
     * Only videoFile is required. With the default uploadOffset, a videoFile whose date is 1700
     * yields an offset of 1_700_000.
     */
    constructor(
        videoFile: VideoFile,
        imageList: ImageList = ImageList(),
        previewList: ImageList = ImageList(),
        localImageList: ImageList = ImageList(),
        localFileUri: String = "",
        uploadOffset: Long = 1000L * videoFile.date,
        localId: Int = 0,
        syncState: AttachSyncState = AttachSyncState.DONE
    ) {
        this.videoFile = videoFile
        this.imageList = imageList
        this.previewList = previewList
        this.localImageList = localImageList
        this.localFileUri = localFileUri
        this.uploadOffset = uploadOffset
        this.localId = localId
        this.syncState = syncState
        // Computed last, from the videoFile just stored.
        musicVideoParams = createParams(videoFile)
    }

    /**
     * There is no separate id field, so setting id changes the shared VideoFile and every attach
     * holding it. ownerId below works the same way.
     */
    override var id: Int
        get() = videoFile.id
        set(value) {
            videoFile.id = value
        }

    override var ownerId: Int
        get() = videoFile.ownerId
        set(value) {
            videoFile.ownerId = value
        }

    /**
     * Picks one image from localImageList, as image does from imageList; the result may be null.
     */
    val localImage: Image?
        get() = localImageList.pickImage()

    /**
     * Локальный файл
     *
     * @return File
     */
    override val localFile: File?
        get() = videoFile.urlExternal?.toUri()?.toFile()

    /**
     * Copy of [localImageList]
     */
    override val primaryPreview: ImageList
        get() = ImageList(localImageList)

    val image: Image?
        get() = imageList.pickImage()

    /**
     * Copy of [imageList]
     */
    override val fallbackPreview: ImageList
        get() = ImageList(imageList)

    /**
     * Built from ownerId and id, both read through videoFile. For example, ownerId -5 and id 7
     * give a path ending in video-5_7.
     */
    override val link: String get() = "https://vk.com/video${ownerId}_$id"

    /**
     * Goes through the copy constructor: the image lists are copied, videoFile is shared,
     * videoParams is dropped and uploadOffset takes its default.
     */
    override fun copy(): AttachVideo = AttachVideo(this)

    fun setSessionKey(sessionKey: String) {
        videoFile.sessionKey = sessionKey
    }

    /**
     * Takes over the other attach's state by reference. videoFile, imageList and localImageList
     * become the very objects held by video, so later changes to them show in both attaches.
     * musicVideoParams is rebuilt from the new videoFile instead of being copied.
     */
    fun copyFrom(video: AttachVideo) {
        localId = video.localId
        syncState = video.syncState
        // Taken over before id and ownerId, so they write into the new videoFile, never into the
        // old one that another attach (e.g. one made by copy()) may share.
        videoFile = video.videoFile
        id = video.id
        ownerId = video.ownerId
        videoParams = video.videoParams
        imageList = video.imageList
        localImageList = video.localImageList
        localFileUri = video.localFileUri
        uploadOffset = video.uploadOffset
        musicVideoParams = createParams(video.videoFile)
    }

    /**
     * musicVideoParams is not written; reading rebuilds it from videoFile.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeStreamParcelable(videoFile)
        serializer.writeStreamParcelable(imageList)
        serializer.writeStreamParcelable(previewList)
        serializer.writeStreamParcelable(localImageList)
        serializer.writeString(localFileUri)
        serializer.writeInt(localId)
        serializer.writeInt(syncState.toInt())
        serializer.writeLong(uploadOffset)
    }

    /**
     * Compares local state, id and ownerId (both via videoFile), the three image lists,
     * localFileUri, videoFile, uploadOffset and musicVideoParams. videoParams takes no part.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        o as AttachVideo

        if (localId != o.localId) return false
        if (syncState != o.syncState) return false
        if (id != o.id) return false
        if (ownerId != o.ownerId) return false
        if (if (imageList == null) o.imageList != null else imageList != o.imageList) return false
        if (if (previewList == null) o.previewList != null else previewList != o.previewList) return false
        if (if (localImageList == null) o.localImageList != null else localImageList != o.localImageList) return false
        if (if (localFileUri == null) o.localFileUri != null else localFileUri != o.localFileUri) return false
        if (if (videoFile == null) o.videoFile != null else videoFile != o.videoFile) return false
        if (if (uploadOffset == null) o.uploadOffset != null else uploadOffset != o.uploadOffset) return false
        return if (musicVideoParams != null) musicVideoParams == o.musicVideoParams else o.musicVideoParams == null
    }

    /**
     * Mixes the same fields as equals, each step multiplying the running value by 31 and adding
     * the next hash, so attaches equal under equals get equal hashes.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + (imageList?.hashCode() ?: 0)
        result = 31 * result + (previewList?.hashCode() ?: 0)
        result = 31 * result + (localImageList?.hashCode() ?: 0)
        result = 31 * result + (localFileUri?.hashCode() ?: 0)
        result = 31 * result + (videoFile?.hashCode() ?: 0)
        result = 31 * result + (uploadOffset?.hashCode() ?: 0)
        result = 31 * result + (musicVideoParams?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints only a subset of fields; imageList, previewList, uploadOffset and videoParams are
     * left out.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("AttachVideo(")
                .append("localId=").append(localId)
                .append(", ").append("syncState=").append(syncState)
                .append(", ").append("id=").append(id)
                .append(", ").append("ownerId=").append(ownerId)
                .append(", ").append("durationInSeconds=").append(duration)
                .append(", ").append("width=").append(width)
                .append(", ").append("height=").append(height)
                .append(", ").append("platform='").append(platform).append('\'')
                .append(", ").append("localImageList=").append(localImageList)
                .append(", ").append("localFileUri='").append(localFileUri).append('\'')
                .append(", ").append("isProcessing=").append(isProcessing)
                .append(", ").append("isConverting=").append(isConverting)
                .append(", ").append("contentRestricted=").append(isContentRestricted)
                .append(", ").append("restrictionMessage=").append(restrictionMessage)
                .append(", ").append("isMusicVideo=").append(isMusicVideo)
                .append(", ").append("musicVideoParams=").append(musicVideoParams)
                .append(')')
        return sb.toString()
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachVideo> = object : Serializer.Creator<AttachVideo>() {
            override fun createFromSerializer(serializer: Serializer): AttachVideo = AttachVideo(serializer)

            override fun newArray(size: Int): Array<AttachVideo?> = arrayOfNulls(size)
        }

        // Only music videos carry extra params
        private fun createParams(videoFile: VideoFile): MusicVideoParams? {
            // Checked with is, so a subclass of MusicVideoFile also gets params.
            return if (videoFile is MusicVideoFile) MusicVideoParams(videoFile) else null
        }
    }
}
