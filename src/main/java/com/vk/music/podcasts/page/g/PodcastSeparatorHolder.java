/*
 * Unit-typed podcast-page row with a fixed layout resource; onBind is empty, so the row looks the
 * same after every bind.
 */
package com.vk.music.podcasts.page.g;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import kotlin.Unit;

public final class PodcastSeparatorHolder extends PodcastPageRecyclerHolder<Unit> {

    public PodcastSeparatorHolder(ViewGroup parent) {
        super(2131559314, parent);
    }

    @Override
    public void onBind(@NonNull Unit item) {
    }
}
