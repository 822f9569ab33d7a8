package com.vk.libvideo.autoplay.j;

import com.vk.libvideo.autoplay.AutoPlayNow;
import com.vk.libvideo.autoplay.AutoPlayProvider;

/**
 * Chooses which on-screen item should auto-play and ranks items for that choice.
 */
public interface OnScreenPlayStrategy {
    int computePriority(int position, int offset, boolean active);

    AutoPlayNow selectAutoPlay(AutoPlayProvider autoPlayProvider, int firstVisible, int lastVisible);

    /**
     * The position the next videos are made ready around: the first visible one, or the last
     * visible one (position + step) while the list is scrolled towards its end.
     */
    default int getPreloadPosition(int position, int step, boolean scrolledToBottom) {
        return scrolledToBottom ? position + step : position;
    }
}
