/*
 * Inflates its layout into itself at construction and finds the message text and the retry button
 * in it. A retry press is forwarded to the listener kept by AbstractErrorView.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * Error view of a whole list: a message and a retry button.
 */
public class DefaultErrorView extends AbstractErrorView {

    private TextView messageView;
    private TextView retryButton;

    public DefaultErrorView(Context context) {
        super(context);
        init(context);
    }

    public DefaultErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * An override must name a layout that still holds error_text and error_button. It runs from
     * the constructor, before a subclass's fields are set.
     */
    protected int getLayoutId() {
        return R.layout.view_default_list_error;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        messageView = findViewById(R.id.error_text);
        retryButton = findViewById(R.id.error_button);
        // The listener is read on each click, so one set later is used; without one, the click
        // does nothing.
        retryButton.setOnClickListener(v -> {
            if (retryClickListener != null) {
                retryClickListener.onRetryClick();
            }
        });
    }

    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void setRetryBtnVisible(boolean visible) {
        retryButton.setVisibility(visible ? VISIBLE : GONE);
    }
}
