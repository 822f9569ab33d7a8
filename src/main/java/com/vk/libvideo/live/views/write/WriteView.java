/*
 * Lays out, left to right, the comment field, its send button, the comments-off text and the heart
 * button. Comments and hearts go to the WriteContract presenter, and nothing is sent while none is
 * set. setState swaps the field and send button for the comments-off text.
 * setWrapperForKeyboardPopup watches another view's layout and reports keyboard changes through
 * keyboardStateListener, only when the state flips.
 */
package com.vk.libvideo.live.views.write;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.libvideo.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The write bar of a live: a comment field with its send button, or a line saying that comments
 * are off (the state the presenter sets), and the heart that likes the live.
 */
public class WriteView extends LinearLayout implements WriteViewContract {
    private final EditText input;
    private final Button send;
    private final TextView closed;
    private final Button heart;
    private WriteContract presenter;
    private boolean redDot;
    private boolean maskChecked;

    public WriteView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setId(R.id.live_write_input);
        input.setHint(R.string.live_write_hint);
        input.setTextColor(0xffffffff);
        input.setHintTextColor(0x99ffffff);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The keyboard's send key acts like the send button; other editor actions return false, so
        // default handling runs.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEND) return false;
            send();
            return true;
        });
        // Zero width with weight 1 gives the field whatever width the buttons leave.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        send = new Button(context);
        send.setId(R.id.live_write_send);
        send.setText(R.string.live_write_send);
        send.setOnClickListener(v -> send());
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        closed = new TextView(context);
        closed.setText(R.string.live_comments_closed);
        closed.setTextColor(0x99ffffff);
        closed.setVisibility(View.GONE);
        addView(closed, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        heart = new Button(context);
        heart.setId(R.id.live_write_heart);
        heart.setText(R.string.live_write_heart);
        heart.setOnClickListener(v -> {
            // A tap before setPresenter does nothing.
            if (presenter != null) presenter.sendHeart();
        });
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Told true when the keyboard opens and false when it closes (see setWrapperForKeyboardPopup). */
    public Function1<Boolean, Unit> keyboardStateListener;
    /**
     * Last reported state; it starts false, so a first layout with the keyboard closed reports
     * nothing.
     */
    private boolean keyboardShown;

    /** The broadcaster's camera frame ends this far above the bottom: the bar stands above it. */
    public void setCadreBottomOffset(int offset) {
        // A negative translation moves the bar up: an offset of 120 px draws it 120 px higher
        // without changing its layout.
        setTranslationY(-offset);
    }

    /**
     * The screen that the keyboard pushes up: when its window's visible part gets a quarter shorter than
     * the screen, the keyboard is open.
     */
    public void setWrapperForKeyboardPopup(View wrapper) {
        // Runs on every global layout of the wrapper's tree, so it reports only changes.
        wrapper.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            wrapper.getWindowVisibleDisplayFrame(visible);
            int height = wrapper.getRootView().getHeight();
            // Example: root height 2000 px and visible bottom 1400 give 600 > 500, so the keyboard
            // is open; a bottom of 1900 gives 100, so it is closed. A zero height, before layout,
            // counts as closed.
            boolean shown = height > 0 && height - visible.bottom > height / 4;
            if (shown != keyboardShown) {
                keyboardShown = shown;
                if (keyboardStateListener != null) keyboardStateListener.invoke(shown);
            }
        });
    }

    private void send() {
        // Trimmed, so a comment made only of spaces is dropped.
        String text = input.getText().toString().trim();
        // The field is not cleared here; clearInput and clearText do that.
        if (presenter == null || TextUtils.isEmpty(text)) return;
        presenter.sendComment(text);
    }

    @Override
    public void setPresenter(WriteContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public WriteContract getPresenter() {
        return presenter;
    }

    @Override
    public void setRedDot(boolean show) {
        redDot = show;
    }

    /** A viewer who may comment gets the field; otherwise the bar says comments are off. */
    @Override
    public void setState(WriteContract.State state) {
        // Every state other than NO_COMMENTS shows the field.
        boolean canWrite = state != WriteContract.State.NO_COMMENTS;
        setInputVisible(canWrite);
        // Always the opposite of the field, so after setState exactly one of the field and the
        // notice shows.
        closed.setVisibility(canWrite ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setInputVisible(boolean show) {
        input.setVisibility(show ? View.VISIBLE : View.GONE);
        send.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMaskButtonState(boolean checked) {
        maskChecked = checked;
    }

    /** The bar has no mask button (masks are the broadcaster's). */
    @Override
    public void hideMaskButton() {
    }

    @Override
    public void showInput() {
        // Only moves focus; whether the keyboard opens is left to the system.
        input.requestFocus();
    }

    @Override
    public void hideInput() {
        input.clearFocus();
    }

    @Override
    public boolean isInputFocused() {
        return input.hasFocus();
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void clearInput() {
        // clearInput and clearText both empty the field; clearContent goes through clearText.
        input.setText("");
    }

    @Override
    public void clearText() {
        input.setText("");
    }

    @Override
    public void clearContent() {
        clearText();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }
}
