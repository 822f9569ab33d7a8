/*
 * Player states, each flagged as playing, stopped or neither; PAUSED is neither, while STOPPED and
 * IDLE both count as stopped.
 */
package com.vk.music.player

enum class PlayState(private val isPlayState: Boolean, private val isStopState: Boolean) {
    STOPPED(false, true),
    PLAYING(true, false),
    PAUSED(false, false),
    IDLE(false, true);

    fun isPlayState(): Boolean {
        return isPlayState
    }

    fun isStopState(): Boolean {
        return isStopState
    }

    companion object {
        /**
         * Unknown ordinals, such as -1 or 4, map to IDLE.
         */
        fun fromOrdinal(ordinal: Int): PlayState {
            return when (ordinal) {
                PLAYING.ordinal -> PLAYING
                PAUSED.ordinal -> PAUSED
                STOPPED.ordinal -> STOPPED
                else -> IDLE
            }
        }
    }
}
