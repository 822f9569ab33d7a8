/*
 * Wraps an application card attached to a message: the app object, title, description, images and
 * button text, with localId, syncState and ownerId as mutable attach state. The Serializer
 * constructor reads its arguments in the same order that serializeTo writes them, and CREATOR uses
 * it to rebuild instances. id is taken from app.id once, at construction. equals, hashCode and
 * toString all cover the same eight values.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.dto.common.data.ApiApplication
import com.vk.im.engine.models.ImageList

class AttachMiniApp(
        val app: ApiApplication,
        override val title: String,
        val description: String,
        val images: ImageList,
        val buttonText: String,
        override var localId: Int = 0,
        override var syncState: AttachSyncState = AttachSyncState.DONE,
        override var ownerId: Int = 0) : AttachWithId {

    /**
     * Read once from app.id. Because app is a val, id cannot drift away from it.
     */
    override val id: Int = app.id

    /**
     * The copy constructor passes the same app and images objects rather than copies of them. It
     * also passes app.attachType, which returns ownerId, as the new ownerId.
     */
    constructor(app: AttachMiniApp) : this(app.app, app.title, app.description, app.images, app.buttonText, app.localId, app.syncState, app.attachType)

    override val attachType: Int
        get() = ownerId

    // Web link to the mini app
    override val link: String
        get() = "https://vk.com/app${app.id}"

    override fun copy(): Attach {
        return AttachMiniApp(this)
    }

    /**
     * Kotlin evaluates arguments left to right, so the reads run in serializeTo's order: app,
     * title, description, images, buttonText, localId, syncState, ownerId. A null parcelable or
     * string throws through !!.
     */
    constructor(s: Serializer) : this(
            s.readStreamParcelable<ApiApplication>(ApiApplication::class.java.classLoader)!!,
            s.readString()!!,
            s.readString()!!,
            s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!, s.readString()!!, s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt())

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(app)
        s.writeString(title)
        s.writeString(description)
        s.writeStreamParcelable(images)
        s.writeString(buttonText)
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(attachType)
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Uses an is check where the other attaches test the exact class. The class is final, so
        // both tests give the same result.
        if (other is AttachMiniApp) {
            return app == other.app &&
                    title == other.title &&
                    description == other.description &&
                    images == other.images &&
                    buttonText == other.buttonText &&
                    localId == other.localId &&
                    syncState == other.syncState &&
                    attachType == other.attachType
        }
        return false
    }

    /**
     * Folds the same fields as equals with the 31 multiplier, starting from app.hashCode().
     */
    override fun hashCode(): Int {
        var result = app.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + images.hashCode()
        result = 31 * result + buttonText.hashCode()
        result = 31 * result + localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + attachType
        return result
    }

    override fun toString(): String {
        return "AttachMiniApp(" + "app=$app, " +
                "title=$title, " +
                "description=$description, " +
                "images=$images, " +
                "buttonText=$buttonText, " +
                "localId=$localId, " +
                "syncState=$syncState, " +
                "ownerId=$attachType)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachMiniApp> = object : Serializer.Creator<AttachMiniApp>() {
            override fun createFromSerializer(s: Serializer): AttachMiniApp {
                return AttachMiniApp(s)
            }

            override fun newArray(size: Int): Array<AttachMiniApp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
