/*
 * Queue item that carries a list of restricted-playback events; the list reference is stored as
 * given, without a copy, and getEvents returns that same reference.
 */
package com.vk.music.restriction;

import androidx.annotation.NonNull;

import com.vk.music.g.MusicRestrictedEvent;

import java.util.List;

public final class MusicMessageQueueEventsItem extends MusicMessageQueueItem {

    private final List<MusicRestrictedEvent> events;

    public MusicMessageQueueEventsItem(@NonNull List<MusicRestrictedEvent> events) { super(null); this.events = events; }
    public final List<MusicRestrictedEvent> getEvents() { return this.events; }
}
