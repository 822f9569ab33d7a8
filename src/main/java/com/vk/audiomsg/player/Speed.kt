package com.vk.audiomsg.player

/** How fast the player plays a voice message: [value] times the recorded pace. */
enum class Speed(val value: Float) {
    X1(1f),
    X1_5(1.5f),
    X2(2f);

    /** The speed a tap on the speed button goes to: the next faster, after the fastest the normal one. */
    fun next(): Speed = values()[(ordinal + 1) % values().size]
}
