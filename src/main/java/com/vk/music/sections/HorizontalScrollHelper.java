package com.vk.music.sections;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item touch listener that never consumes events; it only halts fling settling.
 */
public final class HorizontalScrollHelper extends RecyclerView.SimpleOnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Stops a settling scroll as soon as a new touch starts
        if (e.getAction() == MotionEvent.ACTION_DOWN && RecyclerView.SCROLL_STATE_SETTLING == rv.getScrollState()) {
            // Stopping the fling lets the touch stop the scroll instead of also acting as a tap on
            // a still-moving item.
            rv.stopScroll();
        }
        // Returning false keeps normal touch handling for children.
        return false;
    }

}
