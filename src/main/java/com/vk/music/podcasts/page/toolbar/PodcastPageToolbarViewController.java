/*
 * Abstract base for podcast-page toolbar controllers: subclasses must implement bindPodcastInfo
 * and whatever Themable requires, while configuration changes do nothing unless a subclass
 * overrides the empty handler.
 */
package com.vk.music.podcasts.page.toolbar;

import android.content.res.Configuration;

import com.vk.core.ui.themes.Themable;
import com.vk.dto.podcast.PodcastInfo;
import com.vk.music.playlist.modern.h.OnConfigChangedListener;

public abstract class PodcastPageToolbarViewController implements OnConfigChangedListener, Themable {

    public abstract void bindPodcastInfo(PodcastInfo podcastInfo);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //Default stub
    }

}
