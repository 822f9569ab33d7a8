package com.vk.navigation.markers

/**
 * Marks a screen above whose bottom edge the main activity shows the mini audio player.
 */
interface FragmentWithMiniAudioPlayer {
    /** Whether the screen shows the mini player now. */
    fun isMiniPlayerVisible(): Boolean = true
}
