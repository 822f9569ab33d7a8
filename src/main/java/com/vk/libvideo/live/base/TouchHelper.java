/*
 * Finds the view under a screen point and can click it. dispatchTouch walks a view tree and asks a
 * TouchTarget about each view whose screen bounds contain the point, stopping at the first view
 * that accepts. hitTest only reports whether such a view exists, while hitTestAndClick also fires
 * that view's click listener.
 */
package com.vk.libvideo.live.base;

import android.view.View;
import android.view.ViewGroup;

public final class TouchHelper {
    private static final class ClickableTarget implements TouchTarget {
        private final boolean doClick;

        ClickableTarget(boolean doClick) {
            this.doClick = doClick;
        }

        @Override
        public boolean tryClick(View view) {
            // A view qualifies only if it is VISIBLE and either has a click listener or is
            // clickable. Because && binds tighter than ||, visibility alone is enough to rule a
            // view out.
            if (!view.hasOnClickListeners() && !view.isClickable() || view.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (doClick) {
                view.callOnClick();
            }
            return true;
        }
    }

    public interface TouchTarget {
        boolean tryClick(View view);
    }

    public static TouchTarget clickableTarget(boolean click) {
        return new ClickableTarget(click);
    }

    public static final boolean hitTest(float x, float y, View view) {
        return dispatchTouch(x, y, view, clickableTarget(false));
    }

    // Checks the view under the screen point first, then its children depth-first.
    public static final boolean dispatchTouch(float x, float y, View view, TouchTarget target) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int startX = loc[0];
        int startY = loc[1];
        // Bounds are strict, so a point exactly on the left or top edge (x == startX) counts as
        // outside. Children are tried from index 0 up, and the first match wins.
        if (x > startX && x < startX + view.getWidth() && y > startY && y < startY + view.getHeight()) {
            if (target.tryClick(view)) return true;

            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    boolean clicked = dispatchTouch(x, y, group.getChildAt(i), target);
                    if (clicked) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static final boolean hitTestAndClick(float x, float y, View view) {
        return dispatchTouch(x, y, view, clickableTarget(true));
    }
}
