/*
 * Adapts RecyclerView scroll callbacks to an AbsListView.OnScrollListener, so list-style listeners
 * work unchanged. Scroll states are mapped one to one. Every scroll recomputes the visible range
 * from the layout manager and the total from the adapter.
 */
package me.grishka.appkit.preloading;

import android.widget.AbsListView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands a RecyclerView's scroll on to a list-style (AbsListView) scroll listener: the scroll
 * state, and the first visible row, the count of visible rows and the count of all rows.
 */
public class RecyclerToListViewScrollListener extends RecyclerView.OnScrollListener {

    private final AbsListView.OnScrollListener listener;

    public RecyclerToListViewScrollListener(AbsListView.OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int state;
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                state = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                state = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;
            // Any other state, including idle, is reported as idle.
            default:
                state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }
        // The list view argument is always null here, so the listener must not rely on it.
        listener.onScrollStateChanged(null, state);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Defaults for a layout manager that is not linear: first 0 and last -1 give a visible
        // count of 0.
        int first = 0;
        int last = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // A list without an adapter reports zero rows in all.
        int total = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        // When nothing is visible, the first position is -1, which is reported as first 0 and
        // count 0. For example, rows 4 to 9 visible give first 4 and count 6.
        listener.onScroll(null, Math.max(first, 0), first < 0 ? 0 : last - first + 1, total);
    }
}
