/*
 * Turns paging scroll callbacks into up or down events using only the vertical delta dy;
 * horizontal movement is never checked.
 */
package com.vk.lists;

abstract class RecyclerViewScrollDetector implements PagingOnScrollListener {

    // Scroll deltas not exceeding this value are ignored
    private int scrollThreshold = 2;

    @Override
    public void onScrolled(int firstVisibleItem, int visibleItemCount, int itemTotalCount, int dx, int dy) {
        boolean isSignificantDelta = Math.abs(dy) > scrollThreshold;
        if (isSignificantDelta) {
            // Zero never gets here; dy = -5 passes the threshold of 2 and, being negative, calls
            // onScrolledUp.
            if (dy > 0) {
                onScrolledDown();
            } else  {
                onScrolledUp();
            }
        }
    }

    abstract public void onScrolledUp();
    abstract public void onScrolledDown();
}
