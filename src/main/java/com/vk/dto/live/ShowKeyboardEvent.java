/*
 * Immutable: the video and the showInput flag are fixed at construction, and shouldShowInput
 * reports that flag.
 */
package com.vk.dto.live;

import com.vk.dto.common.VideoFile;

/** Asks the write bar of this video to open its input (and show it when showInput is set). */
public class ShowKeyboardEvent {
    private final VideoFile video;
    private final boolean showInput;

    public ShowKeyboardEvent(VideoFile video, boolean showInput) {
        this.video = video;
        this.showInput = showInput;
    }

    public VideoFile getVideo() {
        return video;
    }

    public boolean shouldShowInput() {
        return showInput;
    }
}
