/*
 * Base of the track events: keeps the track in a final field, and the second constructor argument
 * is not stored.
 */
package com.vk.music.events;

import com.vk.dto.music.MusicTrack;

/** An event about one track. */
public abstract class TrackEvent implements MusicEvent {
    public final MusicTrack track;

    public TrackEvent(MusicTrack track, Object unused) {
        this.track = track;
    }
}
