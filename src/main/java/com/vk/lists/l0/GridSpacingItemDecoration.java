/*
 * Gives grid items left, right, top and bottom offsets from their adapter position, so that
 * columns and rows are separated by one uniform spacing. The column is taken as position %
 * spanCount and the first row as positions below spanCount. This matches the layout only when
 * every item fills a single span.
 */
package com.vk.lists.l0;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

/** Provides grid-based decoration of the items.
 */
public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final boolean includeEdge;
    private final int spacing;

    public GridSpacingItemDecoration(int spanCount, @Px int spacingPx, boolean includeEdge) {
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
        // Make sure it is divisible by 3
        final int remainder = spacingPx % 3;
        if (remainder != 0) {
            spacingPx = spacingPx + 3 - remainder;
        }
        this.spacing = spacingPx;
    }

    @Override
    public void getItemOffsets(
            final Rect out,
            final View view,
            final RecyclerView parent,
            final RecyclerView.State state
    ) {
        final int position = parent.getChildAdapterPosition(view);
        if (includeEdge) {
            // With edges, spanCount 3 and spacing 12, column 0 gets left 12 and right 4, column 1
            // gets 8 and 8, and column 2 gets 4 and 12. Each inner gap is then 4+8=12, and every
            // item gives up 16 px of width.
            if (position % spanCount == 0) {
                out.left = spacing;
                out.right = spacing / 3;
            } else if (position % spanCount == spanCount - 1) {
                out.right = spacing;
                out.left = spacing / 3;
            } else {
                out.left = spacing * 2 / 3;
                out.right = spacing * 2 / 3;
            }
            // Only the first row gets top spacing, while every row gets bottom spacing. Rows
            // therefore sit one spacing apart, and the outer bottom edge is spaced too.
            if (position < spanCount) {
                out.top = spacing;
            }
            out.bottom = spacing;
        } else {
            // Without edges and with the same numbers, the columns get 0|8, 4|4 and 8|0. Inner
            // gaps stay 12, and each item gives up 8 px.
            if (position % spanCount == 0) {
                out.right = spacing * 2 / 3;
            } else if (position % spanCount == spanCount - 1) {
                out.left = spacing * 2 / 3;
            } else {
                out.left = spacing / 3;
                out.right = spacing / 3;
            }
            if (position >= spanCount) {
                out.top = spacing;
            }
        }
    }

}
