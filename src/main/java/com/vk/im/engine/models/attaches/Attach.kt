/*
 * Gives every message attachment a local id, a sync state, an optional owner, title and link, a
 * copy, and Parcelable support built on the Serializer. Java implementers reach the default bodies
 * through AttachUtil, and Kotlin ones inherit them.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.WithLocalId

/**
 * An attachment of a message. Kotlin implementers give its members as properties, so the
 * interface is Kotlin (Attach.java, the same interface in Java, is left out of the build for this).
 */
interface Attach : Serializer.StreamParcelable, WithLocalId {
    /** The owner of the attached content (the files read it as such: the stores keep it as content_owner_id). */
    val attachType: Int
        get() = ownerId
    /** The owner of the attached content on the server; 0 for content that has none. */
    val ownerId: Int
        get() = 0
    /**
     * Mutable so that an attachment can move between DONE, UPLOAD_REQUIRED and ERROR in place.
     */
    var syncState: AttachSyncState
    val title: String
        get() = ""
    /** The address of the attached content on the site; "" for content that has none. */
    val link: String
        get() = ""

    fun isSyncDone(): Boolean = AttachUtil.isSyncDone(this)

    /**
     * Each implementer returns a new instance of its own type.
     */
    fun copy(): Attach

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = AttachUtil.writeToParcel(this, out, flags)

    /**
     * Default bodies kept in a static helper so implementing classes can call them from their
     * overrides.
     */
    object AttachUtil {
        @JvmStatic
        fun describeContents(_this: Attach): Int = 0

        @JvmStatic
        fun writeToParcel(_this: Attach, out: Parcel, flags: Int) {
            // The parcel holds one byte array of Serializer output, so serializeTo alone decides
            // what the parcel contains.
            out.writeByteArray(Serializer.marshall(_this))
        }

        /**
         * Only the DONE state counts as synced; every other state returns false.
         */
        @JvmStatic
        fun isSyncDone(_this: Attach): Boolean = _this.syncState == AttachSyncState.DONE
    }
}
