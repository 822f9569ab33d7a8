/*
 * Checked exception whose message embeds the video file's string form, which buildMessage builds
 * and the constructor passes to Exception.
 */
package com.vk.libvideo.exceptions;

import com.vk.dto.common.VideoFile;

/**
 * Thrown when the given video file has no url.
 */

public final class BadVideoFileException extends Exception {

    public BadVideoFileException(VideoFile _video) {
        super(buildMessage(_video));
    }

    private static String buildMessage(VideoFile _video) {
        return new StringBuilder().append("Video url of ")
                .append(_video)
                .append("  is NULL")
                .toString();
    }
}
