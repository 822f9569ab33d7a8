/*
 * FrameLayout that inflates the upcoming layout into itself and passes its view callbacks on to
 * the presenter: hiding progress stops it, showing progress pauses it, and clearing content
 * destroys it.
 */
package com.vk.libvideo.a0.i.h;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.libvideo.R;

public class UpcomingView  extends FrameLayout implements UpcomigContractView {
    private UpcomigContract presenter;

    {
        // Runs once per instance right after the FrameLayout super call, since all three
        // constructors chain to the last one, so getContext is already set; attachToRoot true adds
        // the layout as this view's child.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.live_upcoming, this, true);

        TextView textView = findViewById(R.id.liveSpectatorsName);
    }

    public UpcomingView(Context context) {
        this(context, null);
    }

    public UpcomingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpcomingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void hideProgress() {
        // Each of these calls is skipped until setPresenter has given a non-null presenter.
        if(presenter != null){
            presenter.stop();
        }
    }

    @Override
    public void clearContent() {
        if(presenter != null){
            presenter.destroy();
        }
    }

    @Override
    public UpcomigContract getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(UpcomigContract upcomigContract) {
        this.presenter = upcomigContract;
    }

    @Override
    public void showProgress() {
        if(presenter != null){
            presenter.pause();
        }
    }
}
