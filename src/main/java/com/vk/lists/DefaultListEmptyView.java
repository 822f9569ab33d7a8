/*
 * A centred, vertical LinearLayout showing a title and an action button for an empty list. Both
 * constructors run init, which inflates the child views into this layout, pads it and looks up the
 * two text views; the setters only act on those views, so they rely on init having run.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class DefaultListEmptyView extends LinearLayout {

    protected TextView titleView;
    protected TextView actionButtonView;

    public DefaultListEmptyView(Context context) {
        super(context);
        init(context);
    }

    public DefaultListEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Scales density-independent pixels by the screen density and rounds to the nearest pixel; at
     * density 2.0, 64 dp gives 128.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    protected void init(Context context) {

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // attachToRoot is true, so the inflated children become children of this layout directly.
        LayoutInflater.from(context).inflate(R.layout.view_default_list_empty_view, this, true);

        setPaddingRelative(0, dpToPx(64), 0, dpToPx(64));

        titleView = findViewById(R.id.tv_empty_list_title);
        actionButtonView = findViewById(R.id.tv_empty_list_button);
    }

    public void setActionButtonVisible(boolean visible) {
        actionButtonView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setActionListener(OnClickListener listener){
        actionButtonView.setOnClickListener(listener);
    }

    public void setActionText(String text) {
        actionButtonView.setText(text);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }
}
