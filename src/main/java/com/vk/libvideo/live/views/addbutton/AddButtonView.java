/*
 * Text button view for the add/follow presenter. The first state it receives is bound at once.
 * Later states fade the button out over 300 ms, swap the label and colours, and fade it back in.
 * showProgress re-arms the instant bind and asks the presenter to refetch, while hideProgress and
 * clearContent cancel its request.
 */
package com.vk.libvideo.live.views.addbutton;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.vk.core.util.Screen;
import com.vk.libvideo.R;

public class AddButtonView extends AppCompatButton implements AddButtonViewContract {

    private AddButtonContract presenter;
    /**
     * True until a state is bound; showProgress sets it again so the refetched state appears
     * without a fade.
     */
    private boolean firstShow = true;
    /**
     * Colours invert by state: an added state gets a white background with blue text, and any
     * other state gets a blue background with white text.
     */
    private void bindButton(String label, boolean isAdmin, AddButtonContract$State state) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(label);
        setColor(ContextCompat.getColor(getContext(), state.isAdded() ?
                R.color.white : R.color.header_blue));
        setTextColor(ContextCompat.getColor(getContext(), state.isAdded() ?
                R.color.header_blue : R.color.white));

        setText(ssb);
    }
    /**
     * Every listed state gets the same colour, so the tint does not change when the button is
     * pressed or disabled. SRC_IN paints the colour over the background's own shape.
     */
    private void setColor(@ColorInt int color) {
        final int[][] states = {
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        ColorStateList csl = new ColorStateList(states, new int[]{color, color, color, color});
        ViewCompat.setBackgroundTintList(this, csl);
        ViewCompat.setBackgroundTintMode(this, PorterDuff.Mode.SRC_IN);

    }

    public AddButtonView(Context context) {
        this(context, null);
    }

    public AddButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public AddButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPadding(
                Screen.dp(24.0f),
                Screen.dp(8.0f),
                Screen.dp(24.0f),
                Screen.dp(8.0f)
        );
        // The presenter is not null-checked here, so setPresenter must run before the first click.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.performAction();
            }
        });
    }

    @Override
    public void hideProgress() {
        if (presenter != null) presenter.stop();
    }

    @Override
    public void setButtonState(String label, boolean isAdmin, AddButtonContract$State state) {
        if (firstShow) {
            bindButton(label, isAdmin, state);
            firstShow = false;
        } else {
            // Clearing the listener before cancelling stops an interrupted fade-out from binding
            // an older state, so only the newest label lands.
            animate().setListener(null).cancel();
            animate().alpha(0).setDuration(300L)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The animator keeps its listener between runs. Clearing it keeps the
                            // fade-in's end from re-entering this callback and looping.
                            animate().setListener(null).cancel();
                            bindButton(label, isAdmin, state);
                            animate().alpha(1).setDuration(300L).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        }
    }

    @Override
    public void setVisible(boolean show) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        setVisibility(show ? View.VISIBLE : View.GONE);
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

    @Override
    public void showProgress() {
        firstShow = true;
        if (presenter != null) presenter.pause();
    }
}
