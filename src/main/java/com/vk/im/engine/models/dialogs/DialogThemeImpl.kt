/*
 * Holds one theme's color index map and two lists of bubble colors, one for own messages and one
 * for others' messages, and picks a bubble from them by user id.
 */
package com.vk.im.engine.models.dialogs

import android.util.SparseIntArray
import com.vk.core.serialize.Serializer

class DialogThemeImpl(
    val indexMap: SparseIntArray,
    private val primaryColors: List<BubbleColors>,
    private val secondaryColors: List<BubbleColors>
) : Serializer.StreamParcelableAdapter() {

    /**
     * The color is picked by uid modulo the list size, so a user always keeps the same color; for
     * example, uid 7 with 3 primary colors gives index 1.
     */
    fun pickBubbleColors(
        uid: Int,
        isOwn: Boolean,
        msgVkId: Int,
        isAudioMessagePlaying: Boolean,
        isAudioMessagePlayingPaused: Boolean
    ): BubbleColors {
        return when (isOwn) {
            true -> primaryColors[uid % primaryColors.size]
            false -> secondaryColors[uid % secondaryColors.size]
        }
    }

    /**
     * Writes the index map and then both lists, in the order CREATOR reads them back.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeSparseIntArray(indexMap)
        serializer.writeList(primaryColors)
        serializer.writeList(secondaryColors)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DialogThemeImpl>() {
            override fun createFromSerializer(s: Serializer): DialogThemeImpl {
                return DialogThemeImpl(
                        s.readSparseIntArray(),
                        s.readArrayList(BubbleColors.CREATOR)!!,
                        s.readArrayList(BubbleColors.CREATOR)!!
                )
            }

            override fun newArray(size: Int): Array<DialogThemeImpl?> {
                return arrayOfNulls(size)
            }
        }
    }
}
