/*
 * Sealed base carrying a video's pixel width and height for its subclasses.
 */
package com.vk.media.player.video

sealed class VideoSource(
    val width: Int,
    val height: Int
){
}
