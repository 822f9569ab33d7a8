/*
 * Holds a session flag that startTracking and stopTracking switch, and a list that collects
 * fullscreen transitions in the order they arrive. onFullscreenTransition appends whatever the
 * flag says, and nothing in this class clears the list.
 */
package com.vk.libvideo

/**
 * The video statistics: where a video plays and in which kind of player.
 */
class VideoTracker {

    enum class PlayerType { INLINE, CAROUSEL, FULLSCREEN }

    enum class Screen { INLINE }

    /** How the player went full screen or back: a tap on its button or a turn of the device. */
    enum class FullscreenTransition { TAP, SCREEN_ROTATION }

    /** Whether a viewing session is being counted now. */
    var isTracking = false
        /**
         * Only startTracking and stopTracking change it.
         */
        private set

    /** The transitions of this session, in order. */
    val fullscreenTransitions = ArrayList<FullscreenTransition>()

    fun startTracking() {
        isTracking = true
    }

    fun stopTracking() {
        isTracking = false
    }

    fun onFullscreenTransition(transition: FullscreenTransition) {
        fullscreenTransitions.add(transition)
    }
}
