/*
 * Models each kind of bot keyboard button as a subclass that shares a payload and an inline flag.
 * serializeTo is final: it writes the subclass's simple name, the payload and the inline flag
 * before the kind's own fields. CREATOR reads the name to choose the kind, then reads the fields
 * in the order that kind's writeFields wrote them. Renaming a subclass changes the tag that is
 * written, and stored data under the old tag then fails to read.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer

/**
 * A button of a bot keyboard. Each kind writes its kind first, then its fields, so the one
 * CREATOR reads all kinds back.
 */
sealed class BotButton(val payload: String, val isInline: Boolean) : Serializer.StreamParcelableAdapter() {

    /** A button that shows a spinner while its request runs. */
    interface Loadable {
        /**
         * Read by the view to decide whether to show the spinner.
         */
        val isLoading: Boolean

        /** Equal but for the loading state. */
        fun isSameContent(other: BotButton): Boolean
    }

    /**
     * Returns a new button of the same kind with the same values.
     */
    abstract fun copy(): BotButton

    /**
     * Writes only the kind's own fields; the matching branch of CREATOR must read the same fields
     * in the same order.
     */
    protected abstract fun writeFields(s: Serializer)

    final override fun serializeTo(s: Serializer) {
        // This tag is what CREATOR switches on; for example, a callback button writes Callback.
        s.writeString(javaClass.simpleName)
        s.writeString(payload)
        s.writeBoolean(isInline)
        writeFields(s)
    }

    class Text(payload: String, isInline: Boolean, val text: String, val color: ButtonColor) : BotButton(payload, isInline) {
        override fun copy() = Text(payload, isInline, text, color)
        override fun writeFields(s: Serializer) {
            s.writeString(text)
            s.writeString(color.key)
        }
        override fun equals(other: Any?) = other is Text && payload == other.payload && isInline == other.isInline && text == other.text && color == other.color
        /**
         * Built from fields that equals also compares, so equal buttons hash equal; color and
         * isInline are left out.
         */
        override fun hashCode() = text.hashCode() * 31 + payload.hashCode()
        override fun toString() = "BotButton.Text(text='$text', color=$color, payload='$payload')"
    }

    class Link(payload: String, isInline: Boolean, val link: String, val label: String) : BotButton(payload, isInline) {
        override fun copy() = Link(payload, isInline, link, label)
        override fun writeFields(s: Serializer) {
            s.writeString(link)
            s.writeString(label)
        }
        override fun equals(other: Any?) = other is Link && payload == other.payload && isInline == other.isInline && link == other.link && label == other.label
        override fun hashCode() = link.hashCode() * 31 + label.hashCode()
        override fun toString() = "BotButton.Link(link='$link', label='$label')"
    }

    class Location(payload: String, isInline: Boolean) : BotButton(payload, isInline) {
        override fun copy() = Location(payload, isInline)
        /**
         * Writes nothing beyond the payload and inline flag, so CREATOR reads no more for this
         * kind.
         */
        override fun writeFields(s: Serializer) {}
        override fun equals(other: Any?) = other is Location && payload == other.payload && isInline == other.isInline
        override fun hashCode() = payload.hashCode()
        override fun toString() = "BotButton.Location(payload='$payload')"
    }

    class VkPay(payload: String, isInline: Boolean, val hash: String) : BotButton(payload, isInline) {
        override fun copy() = VkPay(payload, isInline, hash)
        override fun writeFields(s: Serializer) {
            s.writeString(hash)
        }
        override fun equals(other: Any?) = other is VkPay && payload == other.payload && isInline == other.isInline && hash == other.hash
        override fun hashCode() = hash.hashCode()
        override fun toString() = "BotButton.VkPay(hash='$hash')"
    }

    class VkApps(payload: String, isInline: Boolean, val appId: Int, val ownerId: Int, val hash: String, val label: String?) : BotButton(payload, isInline) {
        override fun copy() = VkApps(payload, isInline, appId, ownerId, hash, label)
        override fun writeFields(s: Serializer) {
            s.writeInt(appId)
            s.writeInt(ownerId)
            s.writeString(hash)
            // label is nullable, and CREATOR reads it back without !!, unlike the other strings.
            s.writeString(label)
        }
        override fun equals(other: Any?) = other is VkApps && payload == other.payload && isInline == other.isInline &&
            appId == other.appId && ownerId == other.ownerId && hash == other.hash && label == other.label
        /**
         * Only the two ids are hashed, so buttons with the same app and owner share a bucket
         * whatever their hash or label.
         */
        override fun hashCode() = appId * 31 + ownerId
        override fun toString() = "BotButton.VkApps(appId=$appId, ownerId=$ownerId, label=$label)"
    }

    /**
     * The only kind that is Loadable; its loading state is serialized along with its content.
     */
    class Callback(payload: String, isInline: Boolean, val text: String, val color: ButtonColor, override val isLoading: Boolean = false) :
        BotButton(payload, isInline), Loadable {
        override fun copy() = Callback(payload, isInline, text, color, isLoading)
        /**
         * Returns a new button rather than changing this one, since every field is a val.
         */
        fun withLoading(loading: Boolean) = Callback(payload, isInline, text, color, loading)
        /**
         * Compares everything except isLoading, so a button and its loading copy count as the same
         * content.
         */
        override fun isSameContent(other: BotButton) = other is Callback && payload == other.payload && isInline == other.isInline && text == other.text && color == other.color
        override fun writeFields(s: Serializer) {
            s.writeString(text)
            s.writeString(color.key)
            s.writeBoolean(isLoading)
        }
        /**
         * Adds isLoading to isSameContent, so withLoading(true) gives a button that is not equal
         * to the original.
         */
        override fun equals(other: Any?) = other is Callback && isSameContent(other) && isLoading == other.isLoading
        /**
         * Leaves isLoading out, so a button and its loading copy hash alike while not being equal.
         */
        override fun hashCode() = text.hashCode() * 31 + payload.hashCode()
        override fun toString() = "BotButton.Callback(text='$text', color=$color, isLoading=$isLoading)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<BotButton>() {
            override fun createFromSerializer(s: Serializer): BotButton {
                // Read as nullable; a null or unknown tag falls to the else branch, which throws
                // DeserializationError.
                val kind = s.readString()
                val payload = s.readString()!!
                val inline = s.readBoolean()
                // Arguments are evaluated left to right, so the reads inside each constructor call
                // happen in the order writeFields wrote them.
                return when (kind) {
                    "Text" -> Text(payload, inline, s.readString()!!, ButtonColor.fromKey(s.readString()))
                    "Link" -> Link(payload, inline, s.readString()!!, s.readString()!!)
                    "Location" -> Location(payload, inline)
                    "VkPay" -> VkPay(payload, inline, s.readString()!!)
                    "VkApps" -> VkApps(payload, inline, s.readInt(), s.readInt(), s.readString()!!, s.readString())
                    "Callback" -> Callback(payload, inline, s.readString()!!, ButtonColor.fromKey(s.readString()), s.readBoolean())
                    else -> throw Serializer.DeserializationError(IllegalStateException("Unknown button kind $kind"))
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<BotButton>(size)
        }
    }
}
