/*
 * Checked exception that keeps a reference to the video file it was raised for and sets no
 * message.
 */
package com.vk.libvideo.exceptions;

import com.vk.dto.common.VideoFile;

public final class RestrictedVideoFileException extends Exception {
    private final VideoFile videoFile;

    public RestrictedVideoFileException(VideoFile _videoFile) {
        videoFile = _videoFile;
    }

}
