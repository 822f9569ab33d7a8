/*
 * Builds a global-layout listener that measures how much of the display lies below the window's
 * visible frame, and reports that height to the shared KeyboardController as the bottom edge of a
 * rect.
 */
package com.vk.libvideo.a0;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.vk.core.util.OsUtil;
import com.vk.core.vc.KeyboardController;

public class KeyboardControllerHelper {

    public static ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener(final Activity activity,
                                                                                 final Window window) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // isInMultiWindowMode exists only from Android N, so the version check has to come
                // first; in multi-window mode no update is sent at all.
                if (OsUtil.isAtLeastN() && activity.isInMultiWindowMode()) {
                    return;
                }
                Rect r = new Rect();
                Rect decor = new Rect();
                View rootView = window.getDecorView();
                rootView.getWindowVisibleDisplayFrame(r);
                // the part of the screen below the visible frame is taken by the keyboard
                decor.bottom = Math.max(activity.getResources().getDisplayMetrics().heightPixels - r.bottom, 0);
                // Only bottom is set and the other edges stay 0. Example: a display 1920 px high
                // with a visible frame ending at 1200 gives bottom 720; a frame reaching past the
                // display clamps to 0.
                KeyboardController.getInstance().updateKeyboardRect(decor);
            }
        };
    }
}
