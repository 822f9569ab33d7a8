/*
 * The broadcast-screen form of the spectators header. It shows the owner's avatar inside a mask
 * shape chosen from the verified and fire flags, the live viewer count and, once the presenter
 * reports time, the elapsed time. The presenter calls bindUser, setCurrentViewers, showTimeViews
 * and setTimeText. The view's lifecycle calls clearContent, showProgress and hideProgress, which
 * pass on to the presenter's destroy, pause and stop. Live-state methods do nothing here.
 */
package com.vk.libvideo.live.views.spectators;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vk.core.utils.VerifyInfoHelper;
import com.vk.core.view.MaskableFrameLayout;
import com.vk.dto.common.VerifyInfo;
import com.vk.imageloader.view.VKCircleImageView;
import com.vk.libvideo.live.base.DelimiterDigits;
import com.vk.libvideo.R;

public class SpectatorsBroadcastView extends FrameLayout implements SpectatorsContract {


    private final VKCircleImageView avatarView;
    private final View verifiedView;
    private final TextView viewersView;
    private final TextView timeView;
    private final ImageView timeIcon;
    private final MaskableFrameLayout maskView;
    private SpectatorsPresenterContract presenter;

    public SpectatorsBroadcastView(@NonNull Context context) {
        this(context, null);
    }

    public SpectatorsBroadcastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectatorsBroadcastView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.live_spectators_broadcast, this, true);

        avatarView = v.findViewById(R.id.liveSpectatorsImage);
        viewersView = v.findViewById(R.id.liveSpectatorsViewers);
        timeView = v.findViewById(R.id.liveSpectatorsTime);
        timeIcon = v.findViewById(R.id.liveSpectatorsTimeIcon);
        verifiedView = v.findViewById(R.id.liveSpectatorsVerified);
        maskView = v.findViewById(R.id.liveSpectatorsMaskable);
        maskView.setPorterMode(5);

        // Time text and icon start hidden; only showTimeViews reveals them, so they stay hidden
        // until the first time update.
        timeView.setVisibility(View.GONE);
        timeIcon.setVisibility(View.GONE);
    }

    @Override
    public void setCurrentViewers(int count) {
        // Plain spaces in the formatted count become no-break spaces, so a grouped number such as
        // 12 345 is never split across two lines.
        viewersView.setText(DelimiterDigits.format(count).replace(" ", "\u00A0"));
        // The raw count goes into the accessibility string rather than the formatted text, so
        // screen readers get an unbroken number.
        viewersView.setContentDescription(getContext().getString(R.string.story_accessibility_current_viewers, count));
    }

    @Override
    public void setTimeText(int seconds) {
        // Seconds are rendered as MM:SS, or H:MM:SS past an hour. For example, 125 shows "02:05".
        timeView.setText(DateUtils.formatElapsedTime(seconds));
    }

    @Override
    public void showTimeViews() {
        timeView.setVisibility(View.VISIBLE);
        timeIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindUser(String name, String avatar, boolean verify, boolean fire, VerifyInfo verifyInfo) {
        avatarView.load(avatar);

        // With no VerifyInfo, the mask, background and badge keep whatever the layout or an
        // earlier call set; name is not used by this view at all.
        if(verifyInfo == null)
            return;

        // Both flags use the combined mask. Each flag alone uses its own mask, and with neither
        // set nothing changes. In every branch the mask and background use the same drawable, and
        // the badge is drawn from the same VerifyInfo.
        if (fire && verify) {
            maskView.setMask(ContextCompat.getDrawable(getContext(), R.drawable.mask_verified_fire_40));
            maskView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mask_verified_fire_40));
            Drawable b = VerifyInfoHelper.INSTANCE.createDrawable(verifyInfo, getContext(), VerifyInfoHelper.ColorTheme.white);
            verifiedView.setBackground(b);
        } else if (verify) {
            maskView.setMask(ContextCompat.getDrawable(getContext(), R.drawable.mask_verified_40));
            maskView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mask_verified_40));
            Drawable b = VerifyInfoHelper.INSTANCE.createDrawable(verifyInfo, getContext(), VerifyInfoHelper.ColorTheme.white);
            verifiedView.setBackground(b);
        } else if (fire) {
            maskView.setMask(ContextCompat.getDrawable(getContext(), R.drawable.mask_fire_40));
            maskView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mask_fire_40));
            Drawable b = VerifyInfoHelper.INSTANCE.createDrawable(verifyInfo, getContext(), VerifyInfoHelper.ColorTheme.white);
            verifiedView.setBackground(b);
        }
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
        // Tearing down content ends the presenter's work; when no presenter is set, this does
        // nothing.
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

    @Override
    public void setLiveState(boolean showDot, int time) {

    }

    @Override
    public void hideLiveInfo() {

    }
}
