/*
 * Queue item with no payload: it passes null to its parent constructor.
 */
package com.vk.music.restriction;

public final class MusicMessageQueueEmptyItem extends MusicMessageQueueItem {

    public MusicMessageQueueEmptyItem() { super(null); }
}
