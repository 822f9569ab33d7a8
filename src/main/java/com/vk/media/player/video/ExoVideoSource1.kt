package com.vk.media.player.video

/**
 * Sealed, so every source kind lives in this file's package module; width and height may be 0 when
 * unknown.
 */
sealed class ExoVideoSource1(
    val width: Int,
    val height: Int
){
}
