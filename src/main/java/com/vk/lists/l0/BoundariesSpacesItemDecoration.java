/*
 * Adds extra padding before the first item and after the last item of a list, on top of the gaps
 * that SpacesItemDecoration puts between items. The superclass offsets are computed first, and
 * then only the boundary sides of those two positions are overwritten. A one-item list therefore
 * gets both startSpace and endSpace.
 */
package com.vk.lists.l0;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BoundariesSpacesItemDecoration extends SpacesItemDecoration {

    private int startSpace;

    private int endSpace;

    /**
     * Defaults to a vertical list, unlike the one-argument SpacesItemDecoration constructor, which
     * defaults to horizontal.
     */
    public BoundariesSpacesItemDecoration(int space, int boundariesSpace) {
        this(space, boundariesSpace, false);
    }

    public BoundariesSpacesItemDecoration(int space, int startSpace, int endSpace,
            boolean horizontal) {
        super(space, horizontal);
        this.startSpace = startSpace;
        this.endSpace = endSpace;
    }

    public BoundariesSpacesItemDecoration(int space, int boundariesSpace, boolean horizontal) {
        this(space, boundariesSpace, boundariesSpace, horizontal);
    }

    /**
     * The new value is used the next time RecyclerView asks this decoration for offsets.
     */
    public void setStartSpace(int startSpace) {
        this.startSpace = startSpace;
    }

    public void setEndSpace(int endSpace) {
        this.endSpace = endSpace;
    }

    @Override
    public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state
    ) {
        // Must run first, because the superclass sets the leading side of position 0 to zero and
        // the assignment below replaces it. Example, vertical, space 8, boundariesSpace 16: item 0
        // gets top 16, later items get top 8, and the last item gets bottom 16.
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildLayoutPosition(view);
        if (position == 0) {
            if (horizontal) {
                outRect.left = startSpace;
            } else {
                outRect.top = startSpace;
            }
        }
        if (position == parent.getAdapter().getItemCount() - 1) {
            if (horizontal) {
                outRect.right = endSpace;
            } else {
                outRect.bottom = endSpace;
            }
        }
    }
}
