/*
 * An image button that shows an add or follow icon for a state it is given, and passes clicks and
 * progress events on to its presenter. setButtonState swaps the icon, allows clicks only while the
 * state is not an added one, and for added states fades the button out after a delay. The
 * presenter is held in a field set by setPresenter, and each call on it is skipped while it is
 * null.
 */
package com.vk.libvideo.live.views.addbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import com.vk.libvideo.R;


public class AddImgButtonView extends AppCompatImageButton implements AddButtonViewContract {

    private AddButtonContract presenter;

    public AddImgButtonView(Context context) {
        this(context, null);
    }

    public AddImgButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddImgButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackground(
                ContextCompat.getDrawable(getContext(), R.drawable.vkim_ripple_light_borderless)
        );
    }

    private void applyState(AddButtonContract$State state) {
        // -1 means no icon matched, so the current image is kept for any state outside the four
        // cases below.
        int resId = -1;

        switch (state) {
            case ADD_USER:
                resId = R.drawable.ic_user_add_outline_shadow_48;
                break;
            case ADDED_USER:
                resId = R.drawable.ic_user_added_outline_shadow_48;
                break;
            case FOLLOW_GROUP:
                resId = R.drawable.ic_follow_outline_shadow_48;
                break;
            case FOLLOWED_GROUP:
                resId = R.drawable.ic_done_outline_shadow_48;
                break;
        }

        if (resId != -1) setImageResource(resId);

        // Added states drop the click listener, so taps do nothing; other states call
        // performAction on the presenter read at click time, not at the time the listener was set.
        if(state.isAdded()) {
            setOnClickListener(null);
        } else {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(presenter != null) presenter.performAction();
                }
            });
        }
    }

    @Override
    public void hideProgress() {
        // Cancelling the animation stops any pending fade and leaves alpha wherever it had
        // reached.
        if(presenter != null) presenter.stop();

        animate().cancel();
    }

    @Override
    public void setButtonState(String text, boolean isVideo, AddButtonContract$State state) {
        applyState(state);

        if(state.isAdded()) {
            // The earlier animation is cancelled first, then the button fades to alpha 0 over 300
            // ms after a 3000 ms delay, so it is gone about 3.3 s after this call.
            animate().cancel();
            animate().alpha(0).setDuration(300).setStartDelay(3000).start();
        } else {
            // A non-added state cancels any pending fade and restores full opacity, so switching
            // back within the delay keeps the button visible.
            animate().cancel();
            setAlpha(1);
        }
    }

    @Override
    public void clearContent() {
        if(presenter != null) presenter.destroy();
    }

    @Override
    public AddButtonContract getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(AddButtonContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress() {
        if(presenter != null) presenter.pause();
    }
}
