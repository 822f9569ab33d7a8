/*
 * Keeps the swipe state of cart item holders in step. When a swipe view returns to its initial
 * offset, or the list starts being dragged, each other live holder in a shared list of weak
 * references is told to sync. Each sweep also drops references whose holders are gone.
 */
package com.vk.market.orders.h;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.core.ui.swipes.ButtonsSwipeView;
import com.vk.market.orders.adapter.holders.MarketCartGoodHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CartItemButtonsSwipeStateListener extends RecyclerView.OnScrollListener implements ButtonsSwipeView.SwipeListener {
    /**
     * The caller's list is stored as-is, not copied, and sweeps remove its cleared entries.
     */
    private final ArrayList<WeakReference<MarketCartGoodHolder>> holders;

    public CartItemButtonsSwipeStateListener(ArrayList<WeakReference<MarketCartGoodHolder>> holders) {
        this.holders = holders;
    }

    // Syncs every live holder except the one owning excludedView and drops cleared references.
    private final void clearStaleHolders(View excludedView) {
        // Walks from the end so that remove(i) only shifts entries already visited.
        for (int i = this.holders.size() - 1; i >= 0; i--) {
            MarketCartGoodHolder holder = this.holders.get(i).get();
            if (holder != null && holder.itemView != excludedView) {
                holder.syncSwipeState();
            }
            if (holder == null) {
                this.holders.remove(i);
            }
        }
    }

    public void onSwipeReset() {
    }

    public void onScrolled(View recyclerView, int dx, int dy, int scrollOffsetX, int scrollOffsetY) {
        ButtonsSwipeView swipeView = recyclerView instanceof ButtonsSwipeView ? (ButtonsSwipeView) recyclerView : null;
        int initialScrollOffset = swipeView != null ? swipeView.getInitialScrollOffset() : 0;
        // A view that isn't a ButtonsSwipeView counts as starting at 0, and the view that scrolled
        // is itself skipped.
        if (scrollOffsetX == initialScrollOffset) {
            clearStaleHolders(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 1 is RecyclerView.SCROLL_STATE_DRAGGING. Passing null excludes no holder, because a
        // ViewHolder's itemView is never null.
        if (newState == 1) {
            clearStaleHolders(null);
        }
    }
}
