/*
 * Track event for an update; only the new track is passed to the TrackEvent base.
 */
package com.vk.music.events;

import com.vk.dto.music.MusicTrack;

public final class TrackUpdatedEvent extends TrackEvent {
    public TrackUpdatedEvent(MusicTrack previousTrack, MusicTrack track) {
        super(track, null);
    }
}
