/*
 * A RecyclerView whose fading-edge strengths come from values stored through setFadingEdges
 * instead of from the scroll position. Each of the four getters returns its stored int as a float.
 */
package com.vk.libvideo.live.views.chat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Added for access Fading edges
 */

public class LiveRecycleView extends RecyclerView {

    private int fadingEdgeLeft;
    private int fadingEdgeRight;
    private int fadingEdgeTop;
    private int fadingEdgeBottom;

    public LiveRecycleView(Context context) {
        this(context, null);
    }

    public LiveRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Arguments run top, right, bottom, left, unlike the order of the fields. All four stay zero
     * until this is called.
     */
    public void setFadingEdges(int topEdgePx, int rightEdgePx, int bottomEdgePx, int leftEdgePx) {
        fadingEdgeTop = topEdgePx;
        fadingEdgeRight = rightEdgePx;
        fadingEdgeBottom = bottomEdgePx;
        fadingEdgeLeft = leftEdgePx;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        // Returned unchanged and independent of scroll offset, so a nonzero value fades this edge
        // even when the list cannot scroll further that way.
        return fadingEdgeBottom;
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return fadingEdgeLeft;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return fadingEdgeRight;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return fadingEdgeTop;
    }
}
