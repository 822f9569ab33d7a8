/*
 * Describes a graffiti image attach that keeps two image lists, imageList and localImageList, plus
 * a file path, and moves all of them through a Serializer. Previews prefer localImageList and fall
 * back to imageList, while title reads only imageList and localFile reads only localImageList.
 * Unlike in the gift attaches, ownerId has a public setter and is serialized, copied, compared and
 * hashed. readFrom must read in the order serializeTo writes: localId, syncState, id, ownerId,
 * imageList, localImageList, filePath.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.extensions.toFile
import com.vk.core.extensions.toUri
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import java.io.File

class AttachGraffiti() : AttachWithId, WithPreview, WithLocalFile {

    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    override var ownerId: Int = 0
    override var id: Int = 0
    var imageList: ImageList = ImageList()
    var localImageList: ImageList = ImageList()
    /**
     * Empty by default. serializeTo writes it unchanged, but neither localFile nor title reads it.
     */
    var filePath: String = ""

    private constructor(serializer: Serializer) : this() {
        readFrom(serializer)
    }

    constructor(base: AttachGraffiti) : this() {
        copyFrom(base)
    }

    private fun readFrom(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        ownerId = s.readInt()
        imageList = s.readParcelable(ImageList::class.java.classLoader)!!
        localImageList = s.readParcelable(ImageList::class.java.classLoader)!!
        // Throws NullPointerException if the stream holds a null string here, the same as for the
        // two image lists above.
        filePath = s.readString()!!
    }

    fun copyFrom(graffiti: AttachGraffiti) {
        localId = graffiti.localId
        syncState = graffiti.syncState
        id = graffiti.id
        ownerId = graffiti.ownerId
        imageList = graffiti.imageList.copy()
        localImageList = graffiti.localImageList.copy()
        filePath = graffiti.filePath
    }

    override val title: String get() {
        // Falls back to an empty string when imageList yields no image or no URL.
        return image?.getUrl() ?: ""
    }

    override fun copy(): AttachGraffiti {
        return AttachGraffiti(base = this)
    }

    /**
     * Callers get the local list first and reach imageList only through fallbackPreview.
     */
    override val primaryPreview: ImageList get() {
        return localImageList
    }

    override val fallbackPreview: ImageList get() {
        return imageList
    }

    // Resolves the URL of the first local image to a file, if any.
    override val localFile: File? get() {
        // Each ?. stops the chain at the first null, so an empty localImageList yields null.
        return localImageList.images.firstOrNull()
            ?.getUrl()
            ?.toUri()
            ?.toFile()
    }

    /**
     * Nothing in this class reads localImage; image is what title uses.
     */
    val localImage: Image?
        get() = localImageList.image

    val image: Image?
        get() = imageList.image

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(localId)
        serializer.writeInt(syncState.toInt())
        serializer.writeInt(id)
        serializer.writeInt(ownerId)
        serializer.writeParcelable(imageList)
        serializer.writeParcelable(localImageList)
        serializer.writeString(filePath)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttachGraffiti

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (ownerId != other.ownerId) return false
        if (imageList != other.imageList) return false
        if (localImageList != other.localImageList) return false
        if (filePath != other.filePath) return false

        return true
    }

    /**
     * Covers all seven fields that equals compares, so equal graffiti get the same hash code.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + imageList.hashCode()
        result = 31 * result + localImageList.hashCode()
        result = 31 * result + filePath.hashCode()
        return result
    }

    /**
     * Leaves out imageList and filePath, so two instances with identical text can still differ
     * under equals.
     */
    override fun toString(): String {
        return "AttachGraffiti(localId=$localId, syncState=$syncState, id=$id, ownerId=$ownerId, localImageList=$localImageList)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachGraffiti>() {
            override fun newArray(size: Int): Array<AttachGraffiti?> {
                return arrayOfNulls(size)
            }

            override fun createFromSerializer(serializer: Serializer): AttachGraffiti {
                return AttachGraffiti(serializer)
            }
        }
    }
}
