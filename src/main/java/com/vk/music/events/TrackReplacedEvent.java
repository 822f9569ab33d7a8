/*
 * Track event for a replacement; only the new track is passed to the TrackEvent base.
 */
package com.vk.music.events;

import com.vk.dto.music.MusicTrack;

public final class TrackReplacedEvent extends TrackEvent {
    public TrackReplacedEvent(MusicTrack previousTrack, MusicTrack track) {
        super(track, null);
    }
}
