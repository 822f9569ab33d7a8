/*
 * Reached through ImRootBridge.getPodcastsBridge; the episode travels as a PodcastEpisode content
 * model.
 */
package com.vk.im.ui.p;

import android.content.Context;

import com.vk.im.engine.models.content.PodcastEpisode;

/**
 * Opens a podcast episode screen.
 */
public interface ImPodcastsBridge {
    void openPodcastEpisode(Context context, PodcastEpisode episode);
}
