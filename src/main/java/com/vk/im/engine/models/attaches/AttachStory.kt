/*
 * Wraps a StoryEntry as a message attachment, built either from an existing story or, for upload,
 * from capture parameters with a local file preview. Most properties read straight through to the
 * StoryEntry, and the ownerId setter writes into it. serializeTo and the stream constructor share
 * one field order, and the companion CREATOR rebuilds instances through that constructor.
 * Visibility and interactivity are derived from the story's flags, its owner and its availability
 * at a given time.
 */
package com.vk.im.engine.models.attaches

import androidx.annotation.IntRange
import com.vk.core.serialize.Serializer
import com.vk.dto.stories.model.StoryEntry
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.camera.PhotoParams
import com.vk.im.engine.models.camera.UploadParams
import com.vk.im.engine.models.camera.VideoParams
import java.io.File

/**
 * When remoteImages is not given, it defaults to a single image from story.getImageUrl(true) of
 * the story passed in, and localImages defaults to an empty list.
 */
data class AttachStory(val story: StoryEntry,
                       override var localId: Int = 0,
                       override var syncState: AttachSyncState = AttachSyncState.DONE,
                       var localImages: ImageList = ImageList(),
                       var remoteImages: ImageList = ImageList.of(story.getImageUrl(true)),
                       val uploadParams: UploadParams? = null,
                       val videoParams: VideoParams? = null,
                       val photoParams: PhotoParams? = null) : AttachWithId, WithHiddenPreview, WithLocalFile {

    /**
     * The story's owner (attachType gives it too). The setter writes through to story.ownerId, so
     * it changes the wrapped StoryEntry itself.
     */
    override var ownerId: Int
        get() = story.ownerId
        set(value) {
            story.ownerId = value
        }

    override val id: Int
        get() = story.id

    override val title: String
        get() {
            // Builds a story link from attachType and id, and appends the access key as a query
            // parameter only when accessKey is neither null nor empty.
            return if (accessKey.isNullOrEmpty())
                "https://vk.com/story" + attachType + "_" + id
            else
                "https://vk.com/story" + attachType + "_" + id + "?access_key=" + accessKey
        }

    override val primaryPreview: ImageList
        get() = ImageList(localImages)

    override val fallbackPreview: ImageList
        get() = ImageList(remoteImages)

    /**
     * Kotlin evaluates named arguments in the order they are written, so the reads run localId,
     * syncState, story, the three parameter blocks and then both image lists, which matches
     * serializeTo. The story and both image lists must be non-null in the stream, while the three
     * parameter blocks may be null.
     */
    constructor(s: Serializer) :this(
            localId = s.readInt(),
            syncState = AttachSyncState.fromInt(s.readInt()),
            story = s.readStreamParcelable<StoryEntry>(StoryEntry::class.java.classLoader)!!,
            uploadParams = s.readStreamParcelable<UploadParams>(UploadParams::class.java.classLoader),
            videoParams = s.readStreamParcelable<VideoParams>(VideoParams::class.java.classLoader),
            photoParams = s.readStreamParcelable<PhotoParams>(PhotoParams::class.java.classLoader),
            localImages = s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
            remoteImages = s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!
    )

    /**
     * Creates an attachment that still needs upload, with an empty StoryEntry and no remote
     * images. The local preview comes from the video's preview file, or from the photo's local
     * file when that is null.
     */
    constructor(uploadParams: UploadParams?, videoParams: VideoParams? = null, photoParams: PhotoParams? = null) : this(
            StoryEntry(),
            syncState = AttachSyncState.UPLOAD_REQUIRED,
            localImages = ImageList.fromFile(videoParams?.previewFile ?: photoParams?.localFile),
            remoteImages = ImageList(),
            uploadParams = uploadParams,
            videoParams = videoParams,
            photoParams = photoParams
    )

    override fun serializeTo(dst: Serializer) {
        dst.writeInt(localId)
        dst.writeInt(syncState.toInt())

        dst.writeStreamParcelable(story)

        dst.writeStreamParcelable(uploadParams)
        dst.writeStreamParcelable(videoParams)
        dst.writeStreamParcelable(photoParams)

        dst.writeStreamParcelable(localImages)
        dst.writeStreamParcelable(remoteImages)
    }

    fun isHiddenFrom(member: Member, time: Long): Boolean {
        return !isVisibleTo(member, time)
    }

    /**
     * The preview counts as hidden exactly when the story is active.
     */
    override fun isPreviewHidden(): Boolean = story.isActive

    fun isAvailableAt(time: Long): Boolean {
        return story.isAvailable(time);
    }

    /**
     * Passes the same StoryEntry and ImageList references to the new instance, so the ownerId
     * setter on either instance writes into the shared story.
     */
    override fun copy(): AttachStory = AttachStory(
            story, localId, syncState, localImages, remoteImages, uploadParams,
            videoParams, photoParams)

    override fun toString(): String = "AttachStory(story=$story, localId=$localId, syncState=$syncState, localImages=$localImages, remoteImages=$remoteImages, uploadParams=$uploadParams, videoParams=$videoParams, photoParams=$photoParams)"

    /**
     * Prefers the photo's file here, while the upload constructor's preview prefers the video's
     * preview file.
     */
    override val localFile: File? get() {
        return photoParams?.localFile ?: videoParams?.localFile
    }

    fun hasPhotoParams(): Boolean {
        return photoParams != null
    }

    /**
     * Computed once on first access from the owner id at that moment. Later changes to ownerId
     * do not update it.
     */
    val owner: Member by lazy {
        Member.fromPublicId(attachType)
    }

    /**
     * True only for an active story that is also editable or not anonymous.
     */
    val isInteractive: Boolean
        get() = isActive && (isEditable || !isAnonymous)

    /**
     * Returns true only if the story is neither archived nor blocked and is anonymous. Beyond that
     * it must either be unavailable at time, or be available with member matching owner. An active
     * story that is not accessible is always reported as not visible.
     */
    fun isVisibleTo(member: Member, time: Long): Boolean {
        val ownActive = isAvailableAt(time)
        val belongs = member.matchesMember(owner)
        return !isArchived && !isBlocked
                && ((!ownActive && isAnonymous) || (ownActive && belongs && isAnonymous))
                && !(isActive && !story.isAccessible())
    }

    val accessKey: String? get() = story.accessKey

    val isAnonymous: Boolean get() = story.isAnonymous

    val isBlocked: Boolean get() = story.isBlocked

    val isMuted: Boolean get() = story.isMuted

    val isArchived: Boolean get() = story.isArchived

    val isActive: Boolean get() = story.isActive

    val isEditable: Boolean get() = story.isEditable

    /**
     * The annotation declares a 0 to 100 range for lint checks, and the value is passed through
     * unchanged from story.progress.
     */
    @get:IntRange(from = 0, to = 100)
    val progress: Int get() = story.progress

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachStory> = object : Serializer.Creator<AttachStory>() {
            // Goes through the Serializer constructor, so it reads the stream in serializeTo's
            // order.
            override fun createFromSerializer(s: Serializer): AttachStory = AttachStory(s)

            override fun newArray(size: Int): Array<AttachStory?> = arrayOfNulls(size)
        }
    }
}
