/*
 * Holds a conversation's sound flag and disabledUntil value, which anyone can read but only the
 * constructors and copyFrom can write. It is written to Serializer as a boolean then a long.
 * CREATOR rebuilds it through the private constructor, which starts from the defaults and then
 * overwrites both fields from the stream.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer

/**
 * Contains current push settings for conversation.
 */
class PushSettings : Serializer.StreamParcelableAdapter {

    /**
     * A new instance made without arguments has sound on and disabledUntil 0.
     */
    var useSound: Boolean = true
        private set
    var disabledUntil: Long = 0
        private set

    constructor()

    constructor(useSound: Boolean, disabledUntil: Long) {
        this.useSound = useSound
        this.disabledUntil = disabledUntil
    }

    private constructor(s: Serializer) : this() {
        readFromSerializer(s)
    }

    /**
     * Must read in the same order serializeTo writes: the boolean first, then the long.
     */
    private fun readFromSerializer(s: Serializer) {
        useSound = s.readBoolean()
        disabledUntil = s.readLong()
    }

    override fun serializeTo(s: Serializer) {
        s.writeBoolean(useSound)
        s.writeLong(disabledUntil)
    }

    constructor(from: PushSettings) {
        copyFrom(from)
    }

    /**
     * Overwrites this instance in place, so every holder of the same reference sees the new
     * values.
     */
    fun copyFrom(from: PushSettings) {
        useSound = from.useSound
        disabledUntil = from.disabledUntil
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushSettings) return false

        if (useSound != other.useSound) return false
        if (disabledUntil != other.disabledUntil) return false

        return true
    }

    override fun hashCode(): Int {
        var result = useSound.hashCode()
        result = 31 * result + disabledUntil.hashCode()
        return result
    }

    override fun toString(): String {
        return "PushSettings(isUseSound=$useSound, disabledUntil=$disabledUntil)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PushSettings>() {
            override fun createFromSerializer(s: Serializer) = PushSettings(s)
            override fun newArray(size: Int) = arrayOfNulls<PushSettings?>(size)
        }
    }

}
