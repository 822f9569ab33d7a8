/*
 * Icon-only variant of the add/follow button. It ignores the label and shows one of two overlay
 * drawables. Only the not-added state is clickable, so this button can add or follow but never
 * undo.
 */
package com.vk.libvideo.live.views.addbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.vk.libvideo.R;

public class AddDonationButtonView extends AppCompatImageButton implements AddButtonViewContract {

    private AddButtonContract presenter;

    /**
     * No click listener is set until the first state arrives, so taps before then do nothing.
     */
    private void updateBackground(AddButtonContract$State state) {
        if (state.isAdded()) {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_friend_added_overlay));
            setOnClickListener(null);
        } else {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_friend_add_overlay));
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (presenter != null) {
                        presenter.performAction();
                    }
                }
            });
        }
    }

    public AddDonationButtonView(Context context) {
        this(context, null);
    }

    public AddDonationButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddDonationButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void hideProgress() {
        if (presenter != null) {
            presenter.stop();
        }
        // Besides cancelling the request, this stops any view animation in progress.
        animate().cancel();
    }

    @Override
    public void setButtonState(String label, boolean isAdmin, AddButtonContract$State state) {
        updateBackground(state);
    }

    public void setIsGift(boolean isGift) {
    }

    /**
     * Left empty, so the icon stays on screen even when the presenter hides the button, for
     * example on the user's own profile.
     */
    @Override
    public void setVisible(boolean show) {
    }

    @Override
    public void clearContent() {
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public AddButtonContract getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(AddButtonContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Asks the presenter to refetch; the result comes back through setButtonState.
     */
    @Override
    public void showProgress() {
        if (presenter != null) {
            presenter.pause();
        }
    }
}
