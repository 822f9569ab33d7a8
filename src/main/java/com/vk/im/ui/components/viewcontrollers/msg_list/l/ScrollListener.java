/*
 * Routes RecyclerView scroll events into the sticky date behaviour. While the list is dragging or
 * settling, each scroll step runs the plain update. When the state turns idle, or a scroll step
 * arrives without an active scroll state, the animated update runs.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.l;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.im.ui.components.viewcontrollers.msg_list.k.StickyDateBehaviour;

@UiThread
public final class ScrollListener extends RecyclerView.OnScrollListener {

    private final StickyDateBehaviour behaviour;

    private boolean isScrolling;

    public ScrollListener(@NonNull StickyDateBehaviour behaviour) {
        this.behaviour = behaviour;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Dragging and settling both count as scrolling; only the idle state clears the flag.
        isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        if (!isScrolling) {
            behaviour.updateStickyAnimated(false);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (isScrolling) {
            behaviour.updateSticky();
        } else {
            behaviour.updateStickyAnimated(true);
        }
    }
}
