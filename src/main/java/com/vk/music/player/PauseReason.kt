package com.vk.music.player

enum class PauseReason {
    USER_CLICKED,    // приостановить плеер по команде пользователя
    QUEUE,
    HEADSET_EJECT,   // приостановить плеер из-за вытаскивания наушников во время воспроизведения
    AUTO;

    companion object {
        /**
         * Unknown or out-of-range ordinals map to AUTO, so decoding never throws.
         */
        fun fromOrdinal(ordinal: Int): PauseReason {
            return when (ordinal) {
                USER_CLICKED.ordinal -> USER_CLICKED
                QUEUE.ordinal -> QUEUE
                HEADSET_EJECT.ordinal -> HEADSET_EJECT
                else -> AUTO
            }
        }
    }
}
