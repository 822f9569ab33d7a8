/*
 * An immutable recycler item that wraps a value of any type together with the view type set at
 * construction, so one list can hold rows of different kinds.
 */
package com.vk.music.podcasts.page;

import com.vk.common.items.RecyclerItem;

public final class PodcastPageRecyclerItem<T> extends RecyclerItem {

    private final T item;
    private final int viewType;

    public PodcastPageRecyclerItem(T item, int viewType) {
        this.item = item;
        this.viewType = viewType;
    }

    public final T getItem() {
        return item;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
