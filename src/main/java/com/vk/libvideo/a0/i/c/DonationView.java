/*
 * Frame that holds the donation cards: the presenter adds each shown card through addDisplay as a
 * full-width, wrap-height child, which FrameLayout places at the top by default gravity.
 * BaseView's progress and clearing calls go to the presenter's pause, stop and destroy, so
 * hideProgress also cancels the presenter's pending auto-hide.
 */
package com.vk.libvideo.a0.i.c;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vk.libvideo.a0.i.c.f.DonationDisplay;

/**
 * Визуальная очерель подарков
 * При общении между собой использует реализации Contract'ов.
 * Внешние Presenter'ы должны поддерживать эти контракты...
 */

public class DonationView extends FrameLayout implements DonationViewContract {
    private DonationPresenterContract presenter;

    public DonationView(Context context) {
        this(context, null);
    }

    public DonationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPresenter(DonationPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public DonationPresenterContract getPresenter() {
        return presenter;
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

    @Override
    public void clearContent() {
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Each card is added as a new child, so it is drawn above the cards added before it.
     */
    @Override
    public void addDisplay(DonationDisplay display) {
        final LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        display.setLayoutParams(lp);
        addView(display);
    }
}
