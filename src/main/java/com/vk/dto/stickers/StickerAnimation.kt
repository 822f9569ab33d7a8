/*
 * The animation addresses of a sticker in two variants, with a check for whether either is set and
 * a choice between them; serializeTo and CREATOR keep url before url512.
 */
package com.vk.dto.stickers

import com.vk.core.serialize.Serializer

/** The animation of a sticker: addresses of its animation file; none for a still sticker. */
data class StickerAnimation(
    val url: String? = null,
    val url512: String? = null
) : Serializer.StreamParcelableAdapter() {

    /**
     * Either non-empty address is enough for the sticker to count as animated.
     */
    fun isAnimated(): Boolean = !url.isNullOrEmpty() || !url512.isNullOrEmpty()

    /** An animation that can be played: it has an address. */
    val isValid: Boolean get() = isAnimated()

    /** The 512 px animation when [prefer512] and there is one, else the other. */
    fun getUrl(prefer512: Boolean): String? =
        if (prefer512 && !url512.isNullOrEmpty()) url512 else url ?: url512

    override fun serializeTo(s: Serializer) {
        s.writeString(url)
        s.writeString(url512)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<StickerAnimation>() {
            override fun createFromSerializer(s: Serializer) = StickerAnimation(s.readString(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<StickerAnimation>(size)
        }
    }
}
