/*
 * Builds the viewer's end-of-live screen in code: a dimmed full-size image, a centred column
 * holding the title, avatar, name, follow button, share link and recommended list, and a close
 * link pinned to the top right. Every tap goes to the EndContract presenter. The presenter fills
 * the view through showUserInfo and hideRecommended, and through the add-button and recommended
 * contracts it gets from here. setPresenter must run before the user can tap, because the click
 * handlers call the presenter without a null check.
 */
package com.vk.libvideo.a0.i.d;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKCircleImageView;
import com.vk.imageloader.view.VKImageView;
import com.vk.libvideo.R;
import com.vk.libvideo.live.views.addbutton.AddButtonView;
import com.vk.libvideo.live.views.addbutton.AddButtonViewContract;
import com.vk.libvideo.live.views.recommended.RecommendedView;
import com.vk.libvideo.live.views.recommended.RecommendedViewContract;

/**
 * What a viewer sees when the live is over: a frame of it dimmed behind, the words that it ended,
 * its owner (photo and name, a tap opens him) with the button that follows him, share and close,
 * and the other lives recommended under it.
 */
public class EndView extends FrameLayout implements EndViewContract {
    private final VKImageView frame;
    private final VKCircleImageView avatar;
    private final TextView name;
    private final AddButtonView addButton;
    private final RecommendedView recommended;
    /**
     * Null until setPresenter runs; clearContent checks for null, but the click lambdas do not.
     */
    private EndContract presenter;

    public EndView(Context context) {
        super(context);
        setId(R.id.live_end);
        setBackgroundColor(0xff000000);
        // A clickable FrameLayout consumes touches, so taps on empty parts of this screen do not
        // reach the player views beneath it.
        setClickable(true);
        frame = new VKImageView(context);
        // At 0.3 alpha over the opaque black background, the frame shows as a dark, dimmed
        // picture.
        frame.setAlpha(0.3f);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Screen.dp(16f);
        column.setPadding(pad, Screen.dp(56f), pad, pad);
        TextView title = text(context, R.string.live_end_title, 20f);
        title.setId(R.id.live_end_title);
        column.addView(title);
        avatar = new VKCircleImageView(context);
        avatar.setOnClickListener(v -> presenter.openUserProfile());
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(Screen.dp(72f), Screen.dp(72f));
        avatarParams.topMargin = pad;
        column.addView(avatar, avatarParams);
        // Resource 0 tells text() to leave the text empty; showUserInfo fills it in later.
        name = text(context, 0, 16f);
        name.setId(R.id.live_end_name);
        name.setOnClickListener(v -> presenter.openUserProfile());
        column.addView(name);
        addButton = new AddButtonView(context);
        addButton.setId(R.id.live_end_add);
        column.addView(addButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView share = text(context, R.string.live_end_share, 16f);
        share.setId(R.id.live_end_share);
        share.setPadding(pad, pad, pad, pad);
        share.setOnClickListener(v -> presenter.shareLive());
        column.addView(share);
        recommended = new RecommendedView(context);
        recommended.setId(R.id.live_end_recommended);
        // The recommended list gets a fixed height of 200dp inside the vertical column.
        column.addView(recommended, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(200f)));
        // Children draw in the order they are added, so the column covers the frame and the close
        // link, added last, sits above both.
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView close = text(context, R.string.live_end_close, 16f);
        close.setId(R.id.live_end_close);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(v -> presenter.closeLive());
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private static TextView text(Context context, int res, float size) {
        TextView view = new TextView(context);
        // Zero is the no-string value; any other id is set as the text.
        if (res != 0) view.setText(res);
        view.setTextColor(0xffffffff);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** The owner (a community's name, or a user's) with his photo, over a frame of the live ([maskUrl], if any). */
    @Override
    public void showUserInfo(String name, boolean female, boolean isGroup, String avatarUrl, String maskUrl) {
        // Only name, avatar and frame are used; female and isGroup change nothing this view shows.
        this.name.setText(name);
        avatar.load(avatarUrl);
        frame.load(maskUrl);
    }

    @Override
    public void hideRecommended() {
        recommended.setVisibility(View.GONE);
    }

    @Override
    public AddButtonViewContract getAddButton() {
        return addButton;
    }

    /** The end screen has the one follow button. */
    @Override
    public AddButtonViewContract getImgAddButton() {
        // Callers must cope with null, since this screen has no image follow button.
        return null;
    }

    @Override
    public RecommendedViewContract getRecommendedView() {
        return recommended;
    }

    @Override
    public void setPresenter(EndContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public EndContract getPresenter() {
        return presenter;
    }

    @Override
    public void clearContent() {
        // Stops the presenter if one was set; with no presenter, nothing happens.
        if (presenter != null) presenter.stop();
    }

    /**
     * Progress calls are accepted and ignored; this screen shows no loading indicator.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }
}
