/*
 * Maps each VKTheme to a DialogThemeImpl under one theme name and answers color queries by
 * delegating to the impl for the requested VKTheme. serializeTo writes the name key, the entry
 * count, and then each theme id followed by its impl. CREATOR reads these back in the same order
 * and resolves the key through DialogThemeName.findByKey.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.core.ui.themes.VKTheme

class DialogTheme(
    val id: DialogThemeName,
    private val impls: Map<VKTheme, DialogThemeImpl>
) : Serializer.StreamParcelableAdapter() {

    fun bubbleColors(
        theme: VKTheme,
        uid: Int,
        isOwn: Boolean,
        msgVkId: Int,
        isAudioMessagePlaying: Boolean,
        isAudioMessagePlayingPaused: Boolean
    ): BubbleColors {
        // The impl for the requested theme must be in the map or the !! throws; DEFAULT holds no
        // impls at all.
        return impls[theme]!!.pickBubbleColors(
                uid,
                isOwn,
                msgVkId,
                isAudioMessagePlaying,
                isAudioMessagePlayingPaused
        )
    }

    /**
     * indexOfKey is checked first because SparseIntArray.get returns 0 for a missing key, which
     * could not be told apart from a stored 0.
     */
    fun getColor(theme: VKTheme, index: Int): Int? {
        val themeImpl = impls[theme]!!
        if (themeImpl.indexMap.indexOfKey(index) < 0) {
            return null
        }
        return themeImpl.indexMap[index]
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(id.key)
        if (impls == null) {
            serializer.writeInt(-1)
        } else {
            serializer.writeInt(impls.size)
            for ((key, value) in impls) {
                serializer.writeLong(key.id)
                serializer.writeStreamParcelable(value)
            }
        }
    }

    override fun toString(): String {
        return "DialogTheme($id)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DialogTheme>() {
            override fun createFromSerializer(serializer: Serializer): DialogTheme {
                // An unknown key resolves to Default instead of failing, while a null string makes
                // the !! throw.
                val id = DialogThemeName.findByKey(serializer.readString()!!)
                // A negative size means no map was written; entries with an unknown theme or no impl are skipped.
                val impls: Map<VKTheme, DialogThemeImpl> = try {
                    val size = serializer.readInt()
                    if (size >= 0) {
                        val map = LinkedHashMap<VKTheme, DialogThemeImpl>()
                        for (i in 0 until size) {
                            val theme = VKTheme.fromId(serializer.readLong())
                            val impl = serializer.readStreamParcelable<DialogThemeImpl>(DialogThemeImpl::class.java.classLoader)
                            if (theme != null && impl != null) {
                                map[theme] = impl
                            }
                        }
                        map
                    } else {
                        emptyMap()
                    }
                } catch (e: Throwable) {
                    throw Serializer.DeserializationError(e)
                }
                return DialogTheme(
                        id,
                        impls
                )
            }

            override fun newArray(size: Int): Array<DialogTheme?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A shared fallback theme with no impls; because it is a var, a new value is seen by every
         * reader.
         */
        @JvmField
        var DEFAULT: DialogTheme = DialogTheme(DialogThemeName.Default, emptyMap())
    }
}
