/*
 * Keeps the last saved layout-manager state of a RecyclerView so it can be pushed back into the
 * layout manager later. A first state is captured on the first scroll callback, then refreshed
 * each time scrolling comes to rest. restoreLayoutState applies it and does nothing until some
 * state exists.
 */
package com.vk.music.view;

import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.core.util.OsUtil;

/**
 * [RU] Этот класс обеспечивает восстановление позиции списка при ротации экрана на Android 8+.
 */
class Android8RotationFix extends RecyclerView.OnScrollListener {
    private final RecyclerView recyclerView;
    private Parcelable layoutState;

    private Android8RotationFix(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Nullable
    static Android8RotationFix attach(RecyclerView recyclerView) {
        // Below API level 26 no listener is added and null is returned, so callers must null-check
        // before calling restoreLayoutState.
        if (OsUtil.isAtLeast(26)) {
            final Android8RotationFix rotationFixDelegate = new Android8RotationFix(recyclerView);
            recyclerView.addOnScrollListener(rotationFixDelegate);
            return rotationFixDelegate;
        }
        return null;
    }

    void restoreLayoutState() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null && layoutState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Saving only at idle keeps the stored position where the list came to rest, not a
            // mid-fling offset.
            layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // onScrolled also fires with zero deltas after a layout changes the visible range, so a
        // state exists even before any scroll ends.
        if (layoutState == null && recyclerView.getLayoutManager() != null) {
            layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }
}
