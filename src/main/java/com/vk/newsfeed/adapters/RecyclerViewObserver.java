/*
 * Callbacks for a post-list holder's lifecycle: bound to a display item, attached, and recycled.
 */
package com.vk.newsfeed.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.vtosters.lite.ui.posts.PostDisplayItem;

public interface RecyclerViewObserver {

    void onItemBound(RecyclerView.ViewHolder holder, PostDisplayItem item);

    void onViewAttached(RecyclerView.ViewHolder holder);

    void onViewRecycled(RecyclerView.ViewHolder holder);

    /**
     * Static helper with the stock onItemBound, which does nothing.
     */
    final class RecyclerViewObserverDefaults {
        public static void onItemBound(RecyclerViewObserver observer, RecyclerView.ViewHolder holder, PostDisplayItem item) {
        }
    }
}
