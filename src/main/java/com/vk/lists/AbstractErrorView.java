/*
 * Base for an error view: a subclass shows the message and the retry button, and calls
 * retryClickListener when retry is pressed.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view that shows an error and offers a retry.
 */
public abstract class AbstractErrorView extends FrameLayout {

    /**
     * Null until setRetryClickListener is called.
     */
    protected OnRetryClickListener retryClickListener;

    public AbstractErrorView(Context context) {
        super(context);
    }

    public AbstractErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRetryClickListener(OnRetryClickListener listener) {
        this.retryClickListener = listener;
    }

    public abstract void setMessage(CharSequence message);

    public abstract void setRetryBtnVisible(boolean visible);
}
