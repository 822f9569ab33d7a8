/*
 * Global-layout listener that pads the bottom of a content view by the part of the display below
 * the window's visible frame. It reports that padding to the shared KeyboardController as the
 * bottom of a rect. Each layout pass recomputes the value unless the overlay checker reports an
 * overlay, the content view is null, or the activity is in multi-window mode. Only when the
 * padding actually changes is it applied and heightChangeListener called with it.
 */
package com.vk.libvideo.live.base;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.vk.core.util.DisplayCutoutHelper;
import com.vk.core.util.OsUtil;
import com.vk.core.util.Screen;
import com.vk.core.vc.KeyboardController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FullscreenKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * When true, a nonzero bottom gap also gets the status bar height added; portrait without a
     * display cutout has the same effect even when false.
     */
    public boolean padBottom = true;
    private Activity activity;
    private View contentView;
    private Window window;
    private OverlayChecker overlayChecker;

    public FullscreenKeyboardHelper(Activity _activity, Window window, View _contentView) {
        activity = _activity;
        this.window = window;
        contentView = _contentView;
    }

    public void setOverlayChecker(OverlayChecker checker) {
        overlayChecker = checker;
    }

    @Override
    public void onGlobalLayout() {
        if ((overlayChecker == null || !overlayChecker.isOverlayShown()) && contentView != null) {
            // isInMultiWindowMode exists only from Android N, so the version check must run first
            // and short-circuit on older systems.
            boolean multiWindow = OsUtil.isAtLeastN() && activity.isInMultiWindowMode();
            if (!multiWindow) {
                Rect displayVisibleFrame = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(displayVisibleFrame);

                DisplayMetrics dm = window.getDecorView().getContext().getResources().getDisplayMetrics();
                int displayHeight = dm.heightPixels;

                // Bottom padding is the part of the display hidden below the visible window frame
                int statusBarHeight = displayVisibleFrame.top;
                // Clamped so a frame bottom beyond heightPixels gives zero, not a negative
                // padding; for example a height of 2000 and a frame bottom of 1200 give 800.
                int navigationBarHeight = Math.max(displayHeight - displayVisibleFrame.bottom, 0);
                boolean portrait = !Screen.isLandscape(activity) && !DisplayCutoutHelper.INSTANCE.hasCutout();
                boolean applyMarginFilter = padBottom || portrait;
                // Example: a gap of 800 and a frame top of 60 give a padding of 860. A zero gap
                // stays zero whatever padBottom is.
                if (navigationBarHeight != 0 && applyMarginFilter) {
                    navigationBarHeight += statusBarHeight;
                }

                int bottomPadding = navigationBarHeight;

                // setPadding requests a new layout, which fires this listener again, so comparing
                // first stops it from repeating once the padding is stable.
                if (contentView.getPaddingBottom() != bottomPadding) {
                    contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), bottomPadding);
                    if (heightChangeListener != null) {
                        heightChangeListener.invoke(bottomPadding);
                    }
                }

                // Runs on every qualifying pass, even when the padding did not change.
                KeyboardController.getInstance().updateKeyboardRect(new Rect(0, 0, 0, bottomPadding));
            }
        }
    }

    /**
     * Optional callback that receives the new bottom padding in pixels; it is skipped when null.
     */
    public Function1<Integer, Unit> heightChangeListener;

    /**
     * Lets callers suspend padding updates while some overlay is visible.
     */
    public interface OverlayChecker {
        boolean isOverlayShown();
    }
}
