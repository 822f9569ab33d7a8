/*
 * Base holder for podcast page rows that turns a generic RecyclerItem into the typed item T that
 * subclasses bind.
 */
package com.vk.music.podcasts.page.g;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.vk.common.items.RecyclerItem;
import com.vk.music.podcasts.page.PodcastPageRecyclerItem;
import com.vtosters.lite.ui.holder.RecyclerHolder;

public abstract class PodcastPageRecyclerHolder<T> extends RecyclerHolder<T> {
    public PodcastPageRecyclerHolder(@LayoutRes int resId, ViewGroup parent) {
        super(resId, parent);
    }

    /**
     * Unusual casting of T
     */
    @SuppressWarnings({"unchecked"})
    public final void bindItem(RecyclerItem item) {
        // Any other kind of RecyclerItem is ignored, and nothing is bound.
        if (item instanceof PodcastPageRecyclerItem) {
            // The cast to T is unchecked because of erasure, so a wrong item type fails later,
            // where T is used, not here.
            bindItem((T) ((PodcastPageRecyclerItem) item).getItem());
        }
    }
}
