/*
 * Builds a live's screen entirely in code and serves as the view side of LivePresenter. The
 * constructor stacks children in a FrameLayout, so later ones draw on top: video, preview,
 * restriction cover, progress, error, flying likes, a top column of spectators, viewer row and
 * title, and a bottom column of donations, chat and write bar. Accessors hand the presenter these
 * child views as its contracts. The end, statistics and upcoming overlays are created only when
 * first requested with change true and are added last, so they cover everything.
 */
package com.vk.libvideo.live.views.live;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.net.Uri;
import android.view.ViewGroup;

import com.vk.imageloader.VKImageLoader;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.vk.core.util.Screen;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.common.Restriction;
import com.vk.libvideo.R;
import com.vk.libvideo.a0.i.d.EndViewContract;
import com.vk.libvideo.a0.i.d.EndView;
import com.vk.libvideo.a0.i.f.FlyView;
import com.vk.libvideo.a0.i.h.UpcomigContractView;
import com.vk.libvideo.a0.i.h.UpcomingView;
import com.vk.libvideo.live.views.addbutton.AddButtonViewContract;
import com.vk.libvideo.live.views.error.ErrorContract;
import com.vk.libvideo.live.views.gifts.GiftsViewContract;
import com.vk.libvideo.live.views.menubutton.MenuButtonViewContract;
import com.vk.libvideo.live.views.stat.StatContract;
import com.vk.libvideo.live.views.stat.StatView;
import com.vk.libvideo.a0.i.c.DonationView;
import com.vk.libvideo.a0.i.f.LiveVideoFlyView;
import com.vk.libvideo.a0.i.g.NowView;
import com.vk.libvideo.live.views.chat.ChatView;
import com.vk.libvideo.live.views.spectators.SpectatorsView;
import com.vk.libvideo.live.views.write.WriteView;
import com.vk.media.player.video.view.PreviewImageView;
import com.vk.media.player.video.view.VideoTextureView;

/**
 * One live on the swipe screen: the video with its preview, at the top the header (owner and
 * viewers, some of them by their photos) and the title, progress and error, the likes that fly up over it, and at the bottom the
 * gifts it gets, the chat and its write bar (faded out while the screen is dragged). When the live is
 * over, the end screen (its owner, follow, share, other lives) or, for its owner, its statistics
 * cover it. Its progress and error follow the presenter's ProgressErrorStateMashine.
 */
public class LiveView extends FrameLayout implements LiveViewContract {
    private final VideoTextureView videoView;
    private final PreviewImageView previewImageView;
    private final ProgressBar progress;
    private final TextView title;
    private final SpectatorsView spectatorsView;
    private final TextView error;
    private final View restrictionView;
    private final LinearLayout bottom;
    private final LinearLayout topPanel;
    private final ChatView chatView;
    private final DonationView donationView;
    private final LiveVideoFlyView flyView;
    private final NowView nowView;
    private final WriteView writeView;
    /**
     * Set by setPresenter; its cast means only a LivePresenter may be passed.
     */
    private LivePresenter presenter;
    private Window window;
    /**
     * endView, statView and upcomingView stay null until their contract method is called with
     * change true.
     */
    private EndView endView;
    private StatView statView;
    private UpcomingView upcomingView;
    /**
     * Kept so the error text's click listener calls the contract given to the latest showError
     * with a contract.
     */
    private ErrorContract errorContract;

    public LiveView(Context context) {
        super(context);
        // The black background shows behind the video until it draws.
        setBackgroundColor(0xff000000);
        videoView = new VideoTextureView(context);
        // Added first, so every later child draws above the video.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        previewImageView = new PreviewImageView(context);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts GONE; only showRestriction shows it, as an opaque black layer over video and
        // preview.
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
        // Added without params, so it takes FrameLayout's default MATCH_PARENT by MATCH_PARENT
        // size and covers the page.
        flyView = new LiveVideoFlyView(context);
        flyView.setId(R.id.live_fly);
        addView(flyView);
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        spectatorsView = new SpectatorsView(context);
        spectatorsView.setId(R.id.live_spectators);
        top.addView(spectatorsView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nowView = new NowView(context);
        nowView.setId(R.id.live_now);
        top.addView(nowView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setTextColor(0xffffffff);
        title.setTextSize(16f);
        // One 12dp value pads the title's sides and bottom and the bottom column's sides and
        // bottom; Screen.dp converts it to pixels for this display.
        int pad = Screen.dp(12f);
        title.setPadding(pad, 0, pad, pad);
        top.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Kept so setVisibilityFaded can animate the whole header column at once.
        topPanel = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setPadding(pad, 0, pad, pad);
        donationView = new DonationView(context);
        donationView.setId(R.id.live_donations);
        bottom.addView(donationView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        chatView = new ChatView(context);
        chatView.setId(R.id.live_chat);
        // The chat has a fixed 220dp height while donations and write bar wrap their content, so
        // the bottom column's height changes only with those two.
        bottom.addView(chatView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(220f)));
        writeView = new WriteView(context);
        bottom.addView(writeView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void setPresenter(LiveContract presenter) {
        // A presenter that is not a LivePresenter throws ClassCastException here.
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

    /**
     * Returns the same view as getVideoView.
     */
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

    /** The gifts and paid messages the live gets, one at a time over the chat. */
    public DonationView donationContract() {
        return donationView;
    }

    /** Who watches the live now: a row of their photos under the header. */
    public NowView nowContract() {
        return nowView;
    }

    /** The likes and stickers that fly up over the live. */
    public LiveVideoFlyView flyContract() {
        return flyView;
    }

    /** The header: the live's owner, its viewers and how long it has run. */
    public SpectatorsView spectatorsContract() {
        return spectatorsView;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** The chat, the write bar and the title fade out while the screen is dragged and come back after. */
    public void setVisibilityFaded(boolean visible) {
        // Only alpha changes: the panels stay laid out and can still receive touches while
        // transparent.
        float alpha = visible ? 1f : 0f;
        bottom.animate().alpha(alpha).setDuration(150).start();
        topPanel.animate().alpha(alpha).setDuration(150).start();
    }

    public void showError(String text) {
        error.setText(text);
        error.setVisibility(View.VISIBLE);
        // Showing an error hides the spinner, so this call never leaves both visible.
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
        // Clears the write bar's text and hides the spinner; nothing else is stopped here.
        writeView.clearText();
        hideProgress();
    }

    /** Back hides the keyboard of the write bar first. */
    public boolean onBackPressed() {
        // Returning true tells the caller the press was consumed; false leaves it to the caller.
        if (writeView.isInputFocused()) {
            writeView.hideInput();
            return true;
        }
        return false;
    }

    @Override
    public void clearContent() {
        // Empties the chat and hides the error; progress and overlays stay as they are.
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

    @Override
    public void resetState() {
        hideError();
        hideProgress();
    }

    /** The page is full screen already (the dialog's window): there is no system bar of its own to hide. */
    @Override
    public void hideSystemUi() {
    }

    @Override
    public void showProgress2() {
        // The same spinner as showProgress; there is no second indicator.
        showProgress();
    }

    @Override
    public void hideProgress2() {
        hideProgress();
    }

    /** The error's title and text; a tap on it retries through [contract], if any. */
    @Override
    public void showError(String title, String text, ErrorContract contract) {
        errorContract = contract;
        // Both present gives "title\ntext", and one null gives the other alone; e.g. ("Error",
        // "Try later") shows two lines, while two nulls leave the text empty.
        showError(title == null ? text : text == null ? title : title + "\n" + text);
        // A null contract clears any earlier listener; the lambda reads the field, so it always
        // calls the latest contract.
        error.setOnClickListener(contract == null ? null : v -> errorContract.onRetry());
    }

    /** The preview (the live's picture nearest to the page's width) until the video shows. */
    @Override
    public void showPreview(Image previewImg, boolean animated, boolean isVideoEnded) {
        // Asks for at least 320dp of width, so before layout, when getWidth() is 0, a 320dp image
        // is still chosen; a missing image, size or URL skips loading, yet the preview still turns
        // visible.
        ImageSize size = previewImg == null ? null : previewImg.getImageByWidth(Math.max(getWidth(), Screen.dp(320f)));
        if (size != null && size.getUrl() != null) {
            // The bitmap is set on the main thread; load errors are swallowed, leaving whatever
            // image the preview already had.
            VKImageLoader.INSTANCE.loadBitmap(Uri.parse(size.getUrl())).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(previewImageView::setImageBitmap, error -> { });
        }
        showPreview();
    }

    @Override
    public WriteView writeContract(boolean change) {
        // The write, donation, fly, chat, viewer-row and spectators views exist from construction,
        // so for them the flag does not matter and the same instance always returns.
        return writeView;
    }

    @Override
    public DonationView donationContract(boolean change) {
        return donationView;
    }

    /** The countdown of a live that has not begun, over the page (made when first asked for). */
    @Override
    public UpcomigContractView upcomingContract(boolean change) {
        // With change false and no view yet this returns null, so callers that only query must
        // handle null; once created, later calls return the same view whatever the flag.
        if (upcomingView == null && change) {
            upcomingView = new UpcomingView(getContext());
            addView(upcomingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return upcomingView;
    }

    /** The end screen over the page, made when first asked for ([change]); null before that. */
    @Override
    public EndViewContract endContract(boolean change) {
        // LivePresenter.showEnd first calls this with true to create the view, then with false to
        // fetch the same instance.
        if (endView == null && change) {
            endView = new EndView(getContext());
            addView(endView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return endView;
    }

    /** A recording's end shows the same end screen. */
    @Override
    public EndViewContract replayEndContract(boolean aChange) {
        return endContract(aChange);
    }

    /** A viewer's page has no menu button of its own (the dialog's toolbar has the live's menu). */
    @Override
    public MenuButtonViewContract menuContract(boolean change) {
        // Callers get null here and from giftsContract, and must check before use.
        return null;
    }

    @Override
    public LiveVideoFlyView flyContract(boolean change) {
        return flyView;
    }

    /** The live's statistics over the page, for its owner, made when first asked for ([change]). */
    @Override
    public StatContract statContract(boolean change) {
        // Like endContract: null until first called with change true, which showEnd does for the
        // owner.
        if (statView == null && change) {
            statView = new StatView(getContext());
            statView.setId(R.id.live_stat);
            addView(statView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return statView;
    }

    /** The gifts' panel is not on a viewer's page here: gifts come through the donations over the chat. */
    @Override
    public GiftsViewContract giftsContract(boolean change) {
        return null;
    }

    @Override
    public ChatView chatContract(boolean change) {
        return chatView;
    }

    @Override
    public NowView nowContract(boolean change) {
        return nowView;
    }

    /** The follow button is the header's and the end screen's. */
    @Override
    public AddButtonViewContract addButtonContract(boolean aChange) {
        // Null until the end screen exists; the flag is ignored, so asking never creates the end
        // view.
        return endView == null ? null : endView.getAddButton();
    }

    @Override
    public SpectatorsView spectatorsContract(boolean aChange) {
        return spectatorsView;
    }

    /** A line of text ([reason]) in the middle of [container]. */
    @Override
    public void showPlaceholder(String reason, ViewGroup container) {
        // A new TextView is added on every call, so repeated calls stack placeholders in the
        // container.
        TextView text = new TextView(getContext());
        text.setText(reason);
        text.setTextColor(0xffffffff);
        text.setGravity(Gravity.CENTER);
        container.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The live may not be shown: its notice stands over it, the picture is hidden. */
    @Override
    public void showRestriction(Restriction restriction) {
        // This does not pause playback; the opaque black layer hides the picture, and the null
        // contract gives the notice no retry on tap.
        restrictionView.setVisibility(View.VISIBLE);
        restrictionView.setBackgroundColor(0xff000000);
        showError(restriction.getTitle(), restriction.getText(), null);
    }
}
