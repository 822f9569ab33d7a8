/*
 * Wraps a VideoAutoPlay as a discover item and builds one VideoFileController for it at
 * construction, from the autoplay's video file, referrer and track code.
 */
package com.vk.libvideo.v;

import com.vk.libvideo.VideoFileController;
import com.vk.libvideo.autoplay.VideoAutoPlay;

public final class DiscoverAutoPlayItem extends DiscoverItem {
    private final VideoFileController fileController;

    public DiscoverAutoPlayItem(VideoAutoPlay autoPlay) {
        super(autoPlay);
        // The controller is created once here and the getter hands back that same instance on each
        // call.
        this.fileController = new VideoFileController(autoPlay.getVideoFile(), autoPlay.getReferrer(), autoPlay.getTrackCode());
    }

    public final VideoFileController getFileController() {
        return this.fileController;
    }
}
