/*
 * A horizontal, non-reversed linear layout manager that recycles its children when the
 * RecyclerView leaves the window and forces a fresh layout when it returns. A flag set in
 * onDetachedFromWindow and cleared in onAttachedToWindow links the two callbacks.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.carousel;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class CarouselLayoutManager extends LinearLayoutManager {
    private boolean pendingLayout;

    public CarouselLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
        setRecycleChildrenOnDetach(true);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Children were recycled on detach, so lay them out again once reattached
        if (pendingLayout) {
            view.requestLayout();
            pendingLayout = false;
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Set after super so that the next attach requests exactly one layout pass.
        pendingLayout = true;
    }
}
