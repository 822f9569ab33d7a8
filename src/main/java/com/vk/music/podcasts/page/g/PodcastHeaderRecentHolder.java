/*
 * Static podcast-page row typed on Unit: the parent gets a fixed layout resource and onBind does
 * nothing, so no data is ever shown.
 */
package com.vk.music.podcasts.page.g;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import kotlin.Unit;

public final class PodcastHeaderRecentHolder extends PodcastPageRecyclerHolder<Unit> {

    public PodcastHeaderRecentHolder(ViewGroup parent) {
        super(2131559274, parent);
    }

    @Override
    public void onBind(@NonNull Unit item) {
    }
}
