/*
 * Keeps a message's document as mutable fields and carries it through the Serializer, a copy
 * constructor and equality. A document picked on the device starts in fromFile with
 * UPLOAD_REQUIRED and a file URI, and localFile turns that URI back into a File. The id and owner
 * stay 0 until they are set. The Serializer constructor reads fields in exactly the order
 * serializeTo writes them, and copyFrom assigns the same set, so a new field must go into all
 * three, and into equals if it should count.
 */
package com.vk.im.engine.models.attaches

import android.net.Uri
import com.vk.core.extensions.toFile
import com.vk.core.extensions.toUri
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import java.io.File

/**
 * A document attached to a message: a file on the server, or a local file still to be uploaded
 * (syncState UPLOAD_REQUIRED, localFileUri set).
 */
class AttachDoc() : AttachWithId, WithLocalFile, WithDate {

    override var localId = 0
    override var syncState = AttachSyncState.DONE
    override var id = 0
    override var ownerId = 0
    override var title = ""
    var extension = ""
    var size = 0L
    override var date = 0L
    var url = ""
    var accessKey = ""
    var width = 0
    var height = 0
    var localFileUri = ""
    /** Images of the document itself (a gif or a picture), largest last. */
    var remoteImageList = ImageList()
    var localImageList = ImageList()

    /**
     * Null when no localFileUri is set; otherwise the stored URI string is parsed and turned back
     * into a File.
     */
    override val localFile: File?
        get() = if (localFileUri.isEmpty()) null else localFileUri.toUri().toFile()

    /**
     * ownerId 5 and id 7 give a link ending in doc5_7, and a negative owner such as -3 gives
     * doc-3_7.
     */
    override val link: String
        get() = "https://vk.com/doc${ownerId}_$id"

    /**
     * The comparison ignores case, so an extension of GIF or Gif also counts.
     */
    val isGif: Boolean
        get() = "gif".equals(extension, ignoreCase = true)

    val previewLocalImages: ImageList
        get() = localImageList

    val previewRemoteImages: ImageList
        get() = remoteImageList

    /**
     * True if either list has images, while hasThumb looks only at the remote list.
     */
    fun hasPreview(): Boolean = remoteImageList.hasImages() || localImageList.hasImages()

    /** The document's own image, local first. */
    val preview: Image?
        get() = localImageList.pickImage() ?: remoteImageList.pickImage()

    fun hasThumb(): Boolean = remoteImageList.hasImages()

    /** The smallest remote image. */
    val thumb: Image?
        get() = remoteImageList.min()

    /**
     * Reads fields in the order serializeTo writes them; a null string or image list in the stream
     * throws on !!.
     */
    private constructor(s: Serializer) : this() {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        ownerId = s.readInt()
        title = s.readString()!!
        extension = s.readString()!!
        size = s.readLong()
        date = s.readLong()
        url = s.readString()!!
        accessKey = s.readString()!!
        width = s.readInt()
        height = s.readInt()
        localFileUri = s.readString()!!
        remoteImageList = s.readStreamParcelable(ImageList::class.java.classLoader)!!
        localImageList = s.readStreamParcelable(ImageList::class.java.classLoader)!!
    }

    constructor(doc: AttachDoc) : this() {
        copyFrom(doc)
    }

    fun copyFrom(doc: AttachDoc) {
        localId = doc.localId
        syncState = doc.syncState
        id = doc.id
        ownerId = doc.ownerId
        title = doc.title
        extension = doc.extension
        size = doc.size
        date = doc.date
        url = doc.url
        accessKey = doc.accessKey
        width = doc.width
        height = doc.height
        localFileUri = doc.localFileUri
        // The image lists go through ImageList.copy(), and every other field is a number, an enum
        // or an immutable String that is assigned directly.
        remoteImageList = doc.remoteImageList.copy()
        localImageList = doc.localImageList.copy()
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(title)
        s.writeString(extension)
        s.writeLong(size)
        s.writeLong(date)
        s.writeString(url)
        s.writeString(accessKey)
        s.writeInt(width)
        s.writeInt(height)
        s.writeString(localFileUri)
        s.writeStreamParcelable(remoteImageList)
        s.writeStreamParcelable(localImageList)
    }

    override fun copy(): AttachDoc = AttachDoc(this)

    /**
     * Width and height are not compared, so two documents that differ only in width or height are
     * equal.
     */
    override fun equals(other: Any?): Boolean = other is AttachDoc && localId == other.localId &&
            syncState == other.syncState && id == other.id && ownerId == other.ownerId &&
            title == other.title && extension == other.extension && size == other.size &&
            date == other.date && url == other.url && accessKey == other.accessKey &&
            localFileUri == other.localFileUri && remoteImageList == other.remoteImageList &&
            localImageList == other.localImageList

    /**
     * Uses only fields that equals also compares, so equal documents always hash equal.
     */
    override fun hashCode(): Int = (((localId * 31 + id) * 31 + ownerId) * 31 + url.hashCode()) * 31 + localFileUri.hashCode()

    override fun toString() = "AttachDoc(localId=$localId, syncState=$syncState, id=$id, ownerId=$ownerId, extension=$extension, size=$size)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachDoc>() {
            override fun createFromSerializer(s: Serializer) = AttachDoc(s)
            override fun newArray(size: Int) = arrayOfNulls<AttachDoc>(size)
        }

        /** A document still to be uploaded from [file]: its name, extension and size. */
        @JvmStatic
        fun fromFile(file: File): AttachDoc = AttachDoc().apply {
            syncState = AttachSyncState.UPLOAD_REQUIRED
            title = file.name
            // Kotlin's File.extension takes the text after the last dot; for example, report.pdf
            // gives pdf.
            extension = file.extension
            // java.io.File.length() returns 0 for a file that does not exist.
            size = file.length()
            localFileUri = Uri.fromFile(file).toString()
        }
    }
}
