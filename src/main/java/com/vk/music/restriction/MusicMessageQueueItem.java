/*
 * Base of the restriction queue's items. It fixes, at construction, the nullable object an item
 * was made from, and subclasses pass that object up.
 */
package com.vk.music.restriction;

import androidx.annotation.Nullable;

/** An item of the restriction message queue (MusicMessageQueue), with what it was made from. */
public abstract class MusicMessageQueueItem {
    @Nullable
    private final Object source;

    protected MusicMessageQueueItem(@Nullable Object source) {
        this.source = source;
    }
}
