/*
 * Error panel for a live broadcast that could not start or run. It inflates its layout into
 * itself, sends taps on its retry and cancel buttons to the presenter set through setPresenter,
 * and does nothing for the progress and clearing calls from BaseView.
 */
package com.vk.libvideo.a0.i.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.vk.libvideo.R;

/**
 * Окно ошибки (когда не удалось запустить/выполнить трансляцию)
 */

public class BroadcastErrorView extends FrameLayout implements BroadcastErrorViewContract {

    private final Button retryButton;
    private final Button cancelButton;
    private BroadcastErrorContract presenter;

    public BroadcastErrorView(Context context) {
        this(context, null);
    }

    public BroadcastErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BroadcastErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true returns this view itself, so the buttons are looked up
        // among the children just added.
        View root = layoutInflater.inflate(R.layout.live_broadcast_error, this, true);
        retryButton = (Button) root.findViewById(R.id.broadcast_error_retry_button);
        cancelButton = (Button) root.findViewById(R.id.broadcast_error_cancel_button);

        // Both listeners read the presenter field at click time, so a presenter must be set before
        // the buttons can be tapped.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancel();
            }
        });
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retry();
            }
        });

        // Being clickable makes the panel consume touches, so taps don't fall through to the views
        // beneath it.
        setClickable(true);
    }


    @Override
    public void setPresenter(BroadcastErrorContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public BroadcastErrorContract getPresenter() {
        return presenter;
    }

    /**
     * The panel has no progress state or content of its own, so these BaseView callbacks are left
     * empty.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void clearContent() {

    }
}
