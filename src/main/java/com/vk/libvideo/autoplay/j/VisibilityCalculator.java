/*
 * Measures where a list item sits on screen: how far its vertical center is from the list's
 * center, and what share of its height is visible. Both methods return -1 or 0 for null or
 * detached views, and they log and swallow any exception. Each call overwrites the shared static
 * buffers, so results hold only while calls do not overlap.
 */
package com.vk.libvideo.autoplay.j;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.log.L;

public final class VisibilityCalculator {
    public static final VisibilityCalculator INSTANCE = new VisibilityCalculator();
    /**
     * Scratch array reused by both getLocationOnScreen calls; index 1 holds the y coordinate.
     */
    private static final int[] LOCATION = {0, 0};
    private static final Rect VISIBLE_RECT = new Rect();

    private VisibilityCalculator() {
    }

    /**
     * Distance on screen between the vertical centers of the list and the view, or -1.
     */
    public final int getDistanceFromCenter(RecyclerView recyclerView, View view) {
        if (recyclerView != null && view != null) {
            if (view.isAttachedToWindow()) {
                try {
                    recyclerView.getLocationOnScreen(LOCATION);
                    int parentTop = LOCATION[1];
                    // This reduces to top + height / 2. For example, top 100 and height 600 give a
                    // center of 400.
                    int parentCenter = parentTop + (((parentTop + recyclerView.getHeight()) - parentTop) / 2);
                    view.getLocationOnScreen(LOCATION);
                    int viewTop = LOCATION[1];
                    int viewCenter = viewTop + (((viewTop + view.getHeight()) - viewTop) / 2);
                    return Math.abs(viewCenter - parentCenter);
                } catch (Throwable th) {
                    L.error(th);
                    return -1;
                }
            }
            return -1;
        }
        return -1;
    }

    @FloatRange(from = 0.0d, to = 1.0d)
    public final float getVisibleFraction(View view) {
        if (view == null) {
            return 0.0f;
        }
        if (!view.isAttachedToWindow()) {
            return 0.0f;
        }
        try {
            if (!view.getGlobalVisibleRect(VISIBLE_RECT)) {
                return 0.0f;
            }
            int height = view.getHeight();
            // A zero height is treated as not visible and also avoids dividing by zero.
            if (height == 0) {
                return 0.0f;
            }
            // Clamped to 1. For example, 150 visible pixels of a 300-pixel-tall view give 0.5.
            return Math.min(1.0f, (float) VISIBLE_RECT.height() / height);
        } catch (Throwable th) {
            L.error(th);
            return 0.0f;
        }
    }
}
