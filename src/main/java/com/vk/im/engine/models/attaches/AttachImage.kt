/*
 * Models an image attachment that carries two image lists, one for local images and one for remote
 * images, plus ids, a date, a local file uri and an access key. The local list is offered as the
 * primary preview and the remote list as the fallback. Instances are duplicated through copyFrom
 * and copy, and they round-trip through a Serializer. The private constructor reads fields in
 * exactly the order serializeTo writes them.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.extensions.toFile
import com.vk.core.extensions.toUri
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import java.io.File

/**
 * Attach wrapper for an image
 */
class AttachImage : AttachWithImage, AttachWithId, WithDate, WithLocalFile {

    override var localId = 0

    override var syncState: AttachSyncState = AttachSyncState.DONE

    override var id: Int = 0

    var albumId: Int = 0

    override var ownerId: Int = 0

    var senderId: Int = 0

    override var date: Long = 0

    /**
     * Images from the remote side; remoteImage and fallbackPreview read its main image or the
     * whole list.
     */
    var remoteImageList = ImageList()

    /**
     * Images held on the device; localImage, hasLocalImages, primaryPreview and localFile all
     * derive from this list.
     */
    var localImageList = ImageList()

    var localFileUri: String = ""

    var accessKey = ""

    val localImage: Image?
        get() = localImageList.mainImage

    val remoteImage: Image?
        get() = remoteImageList.mainImage

    val hasLocalImages: Boolean
        get() = localImageList.hasImages

    override val primaryPreview: ImageList
        get() = localImageList

    override val fallbackPreview: ImageList
        get() = remoteImageList

    /**
     * Takes the first local image, converts its url to a Uri and then to a File. The result is
     * null when the list is empty or any step yields null.
     */
    override val localFile: File?
        get() = localImageList.images.firstOrNull()?.getUrl()?.toUri()?.toFile()

    /**
     * Joins ownerId and id with an underscore onto a fixed photo address prefix, so owner 5 and id
     * 7 end in 5_7.
     */
    override val title: String
        get() {
            return "https://vk.com/photo$ownerId" + "_" + id
        }

    constructor()

    /**
     * Must read in the same sequence serializeTo writes: ints, then date as a long, the two image
     * lists, then two strings. The !! asserts make a null list or string in the stream throw.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        albumId = s.readInt()
        ownerId = s.readInt()
        senderId = s.readInt()
        date = s.readLong()
        remoteImageList = s.readParcelable(ImageList::class.java.classLoader)!!
        localImageList = s.readParcelable(ImageList::class.java.classLoader)!!
        localFileUri = s.readString()!!
        accessKey = s.readString()!!
    }

    constructor(copyFrom: AttachImage) {
        this.copyFrom(copyFrom)
    }

    /**
     * Overwrites every field of this instance. The two image lists are taken through their copy()
     * calls rather than by assigning the source's references.
     */
    fun copyFrom(from: AttachImage) {
        this.localId = from.localId
        this.syncState = from.syncState
        this.id = from.id
        this.albumId = from.albumId
        this.ownerId = from.ownerId
        this.senderId = from.senderId
        this.date = from.date
        this.remoteImageList = from.remoteImageList.copy()
        this.localImageList = from.localImageList.copy()
        this.localFileUri = from.localFileUri
        this.accessKey = from.accessKey
    }

    /**
     * Field order here is the stream format that the private Serializer constructor expects.
     * Adding or reordering a field requires the same change there.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(albumId)
        s.writeInt(ownerId)
        s.writeInt(senderId)
        s.writeLong(date)
        s.writeParcelable(remoteImageList)
        s.writeParcelable(localImageList)
        s.writeString(localFileUri)
        s.writeString(accessKey)
    }

    override fun copy(): AttachImage {
        return AttachImage(this)
    }

    /**
     * Compares all eleven stored fields, including both image lists, localFileUri and accessKey.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachImage) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (albumId != other.albumId) return false
        if (ownerId != other.ownerId) return false
        if (senderId != other.senderId) return false
        if (date != other.date) return false
        if (remoteImageList != other.remoteImageList) return false
        if (localImageList != other.localImageList) return false
        if (localFileUri != other.localFileUri) return false
        if (accessKey != other.accessKey) return false

        return true
    }

    /**
     * Folds the same fields that equals compares, using the usual multiply-by-31 chain, so equal
     * instances hash alike.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + albumId
        result = 31 * result + ownerId
        result = 31 * result + senderId
        result = 31 * result + date.hashCode()
        result = 31 * result + remoteImageList.hashCode()
        result = 31 * result + localImageList.hashCode()
        result = 31 * result + localFileUri.hashCode()
        result = 31 * result + accessKey.hashCode()
        return result
    }

    /**
     * Leaves out remoteImageList, localFileUri and accessKey, so the text does not reflect every
     * field that equals compares.
     */
    override fun toString(): String {
        return "AttachImage(localId=$localId, " +
                "syncState=$syncState, " +
                "id=$id, " +
                "albumId=$albumId, " +
                "ownerId=$ownerId, " +
                "senderId=$senderId, " +
                "date=$date, " +
                "localImageList=$localImageList)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachImage> = object :
            Serializer.Creator<AttachImage>() {
            override fun createFromSerializer(s: Serializer): AttachImage {
                return AttachImage(s)
            }

            override fun newArray(size: Int): Array<AttachImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
