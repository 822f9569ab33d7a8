/*
 * Forwards drag state changes from PlayerTrackDraggingCallback to PlaylistHolder.onTrackSelected,
 * passing the dragging flag and the row's view holder unchanged.
 */
package com.vk.music.view.controls;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.music.view.w.PlayerTrackDraggingCallback;

/**
 * This tells PlaylistHolder which row a drag picked up or dropped.
 */
public final class DragSelectFunction implements PlayerTrackDraggingCallback.DragStateListener {
    private final PlaylistHolder holder;

    public DragSelectFunction(final PlaylistHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDragStateChanged(boolean isDragging, RecyclerView.ViewHolder target) {
        holder.onTrackSelected(isDragging, target);
    }
}
