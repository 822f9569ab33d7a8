/*
 * Bundles a batch of raw LpEvent items with a list of engine events and a hasMore flag. Both lists
 * are stored as passed, not copied, so later changes by the caller show through the getters.
 * changerTag stays null.
 */
package com.vk.im.engine.events;

import com.vk.im.engine.models.x.LpEvent;

import java.util.List;

public final class LongPollEvent extends Event {
    private final List<Event> events;
    private final boolean hasMore;
    private final List<LpEvent> lpEvents;

    public LongPollEvent(List<? extends LpEvent> lpEvents, List<? extends Event> events, boolean hasMore) {
        this.lpEvents = (List) lpEvents;
        this.events = (List) events;
        this.hasMore = hasMore;
    }

    public final boolean isHasMore() {
        return this.hasMore;
    }

    public final List<Event> getEvents() {
        return this.events;
    }

    public final List<LpEvent> getLpEvents() {
        return this.lpEvents;
    }
}
