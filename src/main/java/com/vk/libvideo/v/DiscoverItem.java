/*
 * Holds the VideoAutoPlay given at construction and returns it unchanged through a getter.
 */
package com.vk.libvideo.v;

import com.vk.libvideo.autoplay.VideoAutoPlay;

public class DiscoverItem {
    private final VideoAutoPlay autoPlay;

    public DiscoverItem(VideoAutoPlay autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final VideoAutoPlay getAutoPlay() {
        return this.autoPlay;
    }
}
