/*
 * An empty FrameLayout subclass whose one-argument constructor delegates to the two-argument one
 * with null attributes, so code and inflation build it the same way.
 */
package com.vk.libvideo.live.views.error;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The broadcast screen's error layer (layout live_broadcast), hidden while the broadcast runs. */
public class ErrorView extends FrameLayout {

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
