/*
 * Exposes a RecyclerView with its item count and visible position.
 */
package com.vk.libvideo.autoplay;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerViewProvider {

    int getItemCount();

    RecyclerView getRecyclerView();

    int getVisiblePosition();
}
