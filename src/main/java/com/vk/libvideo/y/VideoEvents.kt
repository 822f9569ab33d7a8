package com.vk.libvideo.y

/**
 * Sealed, so the set of event subclasses is closed and a `when` over events can be exhaustive.
 */
sealed class VideoEvents
