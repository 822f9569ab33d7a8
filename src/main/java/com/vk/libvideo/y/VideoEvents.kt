package com.vk.libvideo.y

import com.vk.dto.common.VideoFile

/**
 * Sealed, so the set of event subclasses is closed and a `when` over events can be exhaustive.
 * Each event carries the video it is about.
 */
sealed class VideoEvents(private val video: VideoFile) {
    fun getVideo(): VideoFile = video
}

/** The video went into the user's videos. */
class VideoAddedEvent(video: VideoFile) : VideoEvents(video)

/** The video left the user's videos. */
class VideoDeletedEvent(video: VideoFile) : VideoEvents(video)

class VideoLikedEvent(video: VideoFile) : VideoEvents(video)

class VideoUnlikedEvent(video: VideoFile) : VideoEvents(video)

/** A list that holds the video changed (it was added to or taken out of it). */
class VideoListChangedEvent(video: VideoFile) : VideoEvents(video)

/** A newer copy of the video was received; holders of the same video take it. */
class VideoUpdatedEvent(video: VideoFile) : VideoEvents(video)
