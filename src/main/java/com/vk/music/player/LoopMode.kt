/*
 * Lists three loop modes and cycles through them in declaration order.
 */
package com.vk.music.player

enum class LoopMode {
    NONE,
    LIST,
    TRACK;

    companion object {
        @JvmField
        val VALUES = values()

        fun fromOrdinal(ordinal: Int): LoopMode {
            return when (ordinal) {
                LIST.ordinal -> LIST
                TRACK.ordinal -> TRACK
                else -> NONE
            }
        }

        @JvmStatic
        fun next(current: LoopMode): LoopMode {
            // Wraps past the end: TRACK has ordinal 2, and (2+1)%3 is 0, so the next mode is NONE.
            return fromOrdinal((current.ordinal + 1) % VALUES.size)
        }
    }

}
