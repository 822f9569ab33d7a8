package com.vk.libvideo.live.views.live;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.libvideo.R;
import com.vk.libvideo.live.base.BaseView;
import com.vk.libvideo.live.views.chat.ChatView;
import com.vk.libvideo.live.views.write.WriteView;
import com.vk.media.player.video.view.PreviewImageView;
import com.vk.media.player.video.view.VideoTextureView;

/**
 * One live on the swipe screen: the video with its preview, the title, progress and error, and
 * at the bottom the chat and its write bar (faded out while the screen is dragged).
 */
public class LiveView extends FrameLayout implements BaseView<LiveContract> {
    private final VideoTextureView videoView;
    private final PreviewImageView previewImageView;
    private final ProgressBar progress;
    private final TextView title;
    private final TextView error;
    private final View restrictionView;
    private final LinearLayout bottom;
    private final ChatView chatView;
    private final WriteView writeView;
    private LivePresenter presenter;
    private Window window;

    public LiveView(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
        videoView = new VideoTextureView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        previewImageView = new PreviewImageView(context);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        restrictionView = new View(context);
        restrictionView.setVisibility(View.GONE);
        addView(restrictionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        error = new TextView(context);
        error.setTextColor(0xffffffff);
        error.setGravity(Gravity.CENTER);
        error.setVisibility(View.GONE);
        addView(error, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        title = new TextView(context);
        title.setTextColor(0xffffffff);
        title.setTextSize(16f);
        int pad = Screen.dp(12f);
        title.setPadding(pad, pad, pad, pad);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setPadding(pad, 0, pad, pad);
        chatView = new ChatView(context);
        chatView.setId(R.id.live_chat);
        bottom.addView(chatView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(220f)));
        writeView = new WriteView(context);
        bottom.addView(writeView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void setPresenter(LiveContract presenter) {
        this.presenter = (LivePresenter) presenter;
    }

    @Override
    public LivePresenter getPresenter() {
        return presenter;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public Window getDialogWindow() {
        return window;
    }

    public VideoTextureView getVideoView() {
        return videoView;
    }

    public VideoTextureView getVideoTextureView() {
        return videoView;
    }

    public PreviewImageView getPreviewImageView() {
        return previewImageView;
    }

    public View getRestrictionView() {
        return restrictionView;
    }

    public ChatView chatContract() {
        return chatView;
    }

    public WriteView writeContract() {
        return writeView;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** The chat, the write bar and the title fade out while the screen is dragged and come back after. */
    public void setVisibilityFaded(boolean visible) {
        float alpha = visible ? 1f : 0f;
        bottom.animate().alpha(alpha).setDuration(150).start();
        title.animate().alpha(alpha).setDuration(150).start();
    }

    public void showError(String text) {
        error.setText(text);
        error.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    public void hideError() {
        error.setVisibility(View.GONE);
    }

    public void showPreview() {
        previewImageView.setVisibility(View.VISIBLE);
    }

    public void hidePreview() {
        previewImageView.setVisibility(View.GONE);
    }

    /** The page left the screen: its chat and write bar stop until it comes back. */
    public void deactivate() {
        writeView.clearText();
        hideProgress();
    }

    /** Back hides the keyboard of the write bar first. */
    public boolean onBackPressed() {
        if (writeView.isInputFocused()) {
            writeView.hideInput();
            return true;
        }
        return false;
    }

    @Override
    public void clearContent() {
        chatView.clearChat();
        hideError();
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }
}
