package com.vk.libvideo

/**
 * The video statistics: where a video plays and in which kind of player.
 */
class VideoTracker {

    enum class PlayerType { INLINE, CAROUSEL, FULLSCREEN }

    enum class Screen { INLINE }
}
