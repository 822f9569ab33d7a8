/*
 * A single setter through which a list is told which video item holds focus, or null.
 */
package com.vk.libvideo

/** Knows which video of a list is focused (the one that plays); the others are told they are not. */
interface VideoUIFocusController {
    fun setFocusedVideo(ui: VideoUI?)
}
