/*
 * An ImageView whose requestRectangleOnScreen override returns false without calling the
 * superclass, so its requests to have a rectangle made visible are reported as not handled and
 * never passed up to its parents. The three constructors only forward to ImageView.
 */
package com.vk.libvideo.live.views.write;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class ImageViewAnchor extends ImageView {
    public ImageViewAnchor(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public ImageViewAnchor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public ImageViewAnchor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Keeps parents from scrolling to bring this view on screen.
    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        return false;
    }
}
