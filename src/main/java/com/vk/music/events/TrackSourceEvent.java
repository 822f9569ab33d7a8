/*
 * Track event tagged with a source string, read through getSource; the track goes to TrackEvent
 * along with null.
 */
package com.vk.music.events;

import com.vk.dto.music.MusicTrack;

public final class TrackSourceEvent extends TrackEvent {
    private final String source;

    public TrackSourceEvent(MusicTrack track, String source, boolean flag) {
        super(track, null);
        this.source = source;
    }

    public final String getSource() {
        return this.source;
    }
}
