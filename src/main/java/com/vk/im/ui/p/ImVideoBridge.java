/*
 * Reached through ImRootBridge.getVideoBridge; it takes the whole AttachVideo rather than a bare
 * video file.
 */
package com.vk.im.ui.p;

import android.content.Context;

import com.vk.im.engine.models.attaches.AttachVideo;

/**
 * Opens a video attachment for playback.
 */
public interface ImVideoBridge {
    void openVideo(Context context, AttachVideo attachVideo);
}
