/*
 * Models a user's online state as a sealed type. InvisibleStatus is a single object with nothing
 * to write, while VisibleStatus carries the last-seen time, the online flag, the app id and the
 * platform. visibleStatus casts to VisibleStatus, so the invisible case gives null.
 */
package com.vk.dto.user

import com.vk.core.serialize.Serializer

/** What is known of a user's presence: seen at a time (visible) or not known (invisible). */
sealed class OnlineInfo : Serializer.StreamParcelableAdapter() {

    /** The visible status, or null when the user hides it. */
    val visibleStatus: VisibleStatus?
        get() = this as? VisibleStatus
}

/** The user hides when they were online. */
object InvisibleStatus : OnlineInfo() {
    /**
     * Nothing is written, and CREATOR hands back the same object, so identity checks still hold
     * after a read.
     */
    override fun serializeTo(s: Serializer) {}

    @JvmField
    val CREATOR = object : Serializer.Creator<InvisibleStatus>() {
        override fun createFromSerializer(s: Serializer) = InvisibleStatus
        override fun newArray(size: Int) = arrayOfNulls<InvisibleStatus>(size)
    }
}

/** Where a user was online from. */
enum class Platform {
    /**
     * The ordinal is what gets serialized, so reordering or inserting constants changes how stored
     * values read back.
     */
    UNKNOWN,
    MOBILE,
    WEB
}

/** Last seen at [lastSeen] (ms), online now or not, from the app [appId] on [platform]. */
data class VisibleStatus(
    val lastSeen: Long = 0,
    val isOnline: Boolean = false,
    val appId: Int = 0,
    val platform: Platform = Platform.UNKNOWN
) : OnlineInfo() {

    override fun serializeTo(s: Serializer) {
        s.writeLong(lastSeen)
        s.writeBoolean(isOnline)
        s.writeInt(appId)
        s.writeInt(platform.ordinal)
    }

    companion object {
        @JvmField
        val DEFAULT = VisibleStatus()

        /**
         * Differs from DEFAULT only by lastSeen -1, so the two compare unequal as data classes.
         */
        @JvmField
        val UNKNOWN = VisibleStatus(-1)

        @JvmField
        val CREATOR = object : Serializer.Creator<VisibleStatus>() {
            // An ordinal outside Platform.values() makes the array access throw.
            override fun createFromSerializer(s: Serializer) =
                VisibleStatus(s.readLong(), s.readBoolean(), s.readInt(), Platform.values()[s.readInt()])

            override fun newArray(size: Int) = arrayOfNulls<VisibleStatus>(size)
        }
    }
}
