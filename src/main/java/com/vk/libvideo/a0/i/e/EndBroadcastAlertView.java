/*
 * A bare FrameLayout that stores one Listener through a getter and setter. Listener declares no
 * methods, and nothing in this class calls the listener.
 */
package com.vk.libvideo.a0.i.e;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EndBroadcastAlertView extends FrameLayout {

    public interface Listener {
    }

    private Listener listener;

    public EndBroadcastAlertView(Context context) {
        this(context, null);
    }

    public EndBroadcastAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
