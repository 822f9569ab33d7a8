/*
 * A compact spectators badge that shows only the live viewer count on a rounded background. It
 * fills the same contract as the broadcast view, so a presenter can drive either one. Every method
 * except setCurrentViewers and the presenter plumbing is a no-op here, so owner info, time and
 * live-state updates are ignored. Lifecycle calls are still passed to the presenter's destroy,
 * pause and stop when one is set.
 */
package com.vk.libvideo.live.views.spectators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.dto.common.VerifyInfo;
import com.vk.libvideo.live.base.DelimiterDigits;
import com.vk.libvideo.R;

public class SpectatorsInlineView extends FrameLayout implements SpectatorsContract {

    private final TextView viewersView;
    private SpectatorsPresenterContract presenter;

    public SpectatorsInlineView(@NonNull Context context) {
        this(context, null);
    }

    public SpectatorsInlineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectatorsInlineView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.live_inline_spectators, this, true);

        viewersView = v.findViewById(R.id.liveSpectatorsViewers);
        // The rounded background is set in code on the root FrameLayout, not in the inflated
        // layout, so it wraps the whole inflated content.
        setBackgroundResource(R.drawable.bg_live_inline_spectators_rounded);
    }

    @Override
    public void setCurrentViewers(int count) {
        // Plain spaces become no-break spaces so the count stays on one line; unlike the broadcast
        // view, no content description is set.
        viewersView.setText(DelimiterDigits.format(count).replace(" ", "\u00A0"));
    }

    @Override
    public void setTimeText(int seconds) {
    }

    @Override
    public void showTimeViews() {
    }

    @Override
    public void setLiveState(boolean showDot, int time) {
    }

    @Override
    public void hideLiveInfo() {
    }

    @Override
    public void bindUser(String name, String avatar, boolean verify, boolean fire, VerifyInfo verifyInfo) {
    }

    @Override
    public void setPresenter(SpectatorsPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public SpectatorsPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public void clearContent() {
        // Same forwarding as the broadcast view, so the presenter is destroyed whichever view
        // shows the header.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void showProgress() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void hideProgress() {
        if (presenter != null) {
            presenter.stop();
        }
    }

}
