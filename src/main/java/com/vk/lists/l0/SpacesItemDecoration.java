/*
 * Puts a fixed gap before every list item except the first, so space appears only between items
 * and never at the list edges. Vertical lists use the top side. Horizontal lists use the leading
 * side, which is right under a right-to-left layout direction and left otherwise.
 */
package com.vk.lists.l0;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Can be changed through setSpace, while horizontal is fixed at construction and readable by
     * subclasses.
     */
    private int space;
    protected final boolean horizontal;

    public SpacesItemDecoration(int space) {
        this.space = space;
        this.horizontal = true;
    }

    public SpacesItemDecoration(int space, boolean horizontal) {
        this.space = space;
        this.horizontal = horizontal;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
            RecyclerView parent, RecyclerView.State state) {
        // The direction is read from the item view's context configuration.
        boolean isRtl = view.getContext().getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
        if (horizontal) {
            if (parent.getChildLayoutPosition(view) > 0) {
                if (isRtl) {
                    outRect.right = space;
                } else {
                    outRect.left = space;
                }
            } else {
                // The explicit zero keeps the first item flush with the list start. Example, space
                // 8: positions 0, 1 and 2 get leading offsets 0, 8 and 8.
                if (isRtl) {
                    outRect.right = 0;
                } else {
                    outRect.left = 0;
                }
            }
        } else {
            if (parent.getChildLayoutPosition(view) > 0) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
    }
}
