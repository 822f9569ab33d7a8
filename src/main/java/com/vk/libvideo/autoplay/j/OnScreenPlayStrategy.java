package com.vk.libvideo.autoplay.j;

import com.vk.libvideo.autoplay.AutoPlayNow;
import com.vk.libvideo.autoplay.AutoPlayProvider;

/**
 * Chooses which on-screen item should auto-play and ranks items for that choice.
 */
public interface OnScreenPlayStrategy {
    int computePriority(int position, int offset, boolean active);

    AutoPlayNow selectAutoPlay(AutoPlayProvider autoPlayProvider, int firstVisible, int lastVisible);
}
