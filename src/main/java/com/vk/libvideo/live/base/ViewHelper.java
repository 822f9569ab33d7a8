/*
 * Reports whether a view's global visible rectangle lies wholly within the physical display size;
 * a null view or context gives false.
 */
package com.vk.libvideo.live.base;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public final class ViewHelper {
    public static final boolean isFullyVisible(View view) {
        boolean visible = false;
        if (view != null && view.getContext() != null) {
            Rect bounds = new Rect();
            view.getGlobalVisibleRect(bounds);
            Display display = ((WindowManager) view.getContext().getSystemService("window")).getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            int width = size.x;
            int height = size.y;
            // For example, on a 1080x1920 display, bounds with bottom 2000 fail this check, while
            // (0,100,1080,1900) passes.
            if (bounds.left >= 0 && bounds.right <= width && bounds.top >= 0 && bounds.bottom <= height) {
                visible = true;
            }
        }
        return visible;
    }


}
