/*
 * Shows the header of a live video: owner avatar, name with an optional verification badge, viewer
 * count, and balance and elapsed-time rows that start hidden or are toggled by the contract calls.
 * Taps on the avatar or either text container go through one listener to the presenter, which
 * decides whether the owner profile opens. showProgress, hideProgress and clearContent draw
 * nothing and only forward to the presenter's pause, stop and destroy. Every presenter call is
 * null-guarded, so until setPresenter runs, clicks and those three calls do nothing.
 */
package com.vk.libvideo.live.views.spectators;

import android.content.Context;
import android.text.Layout;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vk.core.util.Screen;
import com.vk.core.utils.VerifyInfoHelper;
import com.vk.dto.common.VerifyInfo;
import com.vk.emoji.Emoji;
import com.vk.imageloader.view.VKCircleImageView;
import com.vk.libvideo.R;
import com.vk.libvideo.VideoUtils;
import com.vk.libvideo.live.base.DelimiterDigits;

public class SpectatorsView extends FrameLayout implements SpectatorsContract {
    /**
     * Set only through setPresenter and may stay null; each call into it is checked first.
     */
    private SpectatorsPresenterContract presenter;
    private final TextView nameText;
    private final TextView balanceText;
    private final TextView timeText;
    private final TextView viewersText;
    private final VKCircleImageView avatar;
    private final ImageView timeIcon;
    private final ImageView balanceIcon;
    private final FrameLayout liveBadge;
    private final View verifiedIcon;
    private final LinearLayout firstContainer;
    private final LinearLayout secondContainer;

    public SpectatorsView(Context context) {
        this(context, null);
    }

    public SpectatorsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated root this FrameLayout itself, so the lookups
        // below search the inflated children.
        View root = inflater.inflate(R.layout.live_spectators, this, true);
        avatar = root.findViewById(R.id.liveSpectatorsImage);
        nameText = root.findViewById(R.id.liveSpectatorsName);
        balanceText = root.findViewById(R.id.liveSpectatorsBalance);
        viewersText = root.findViewById(R.id.liveSpectatorsViewers);
        timeText = root.findViewById(R.id.liveSpectatorsTime);
        balanceIcon = root.findViewById(R.id.liveSpectatorsBalanceIcon);
        timeIcon = root.findViewById(R.id.liveSpectatorsTimeIcon);
        liveBadge = root.findViewById(R.id.liveSpectatorsLiveBadgeNew);
        verifiedIcon = root.findViewById(R.id.liveSpectatorsVerified);
        firstContainer = root.findViewById(R.id.liveSpectatorsContainer1);
        secondContainer = root.findViewById(R.id.liveSpectatorsContainer2);
        liveBadge.setBackground(VideoUtils.createLiveDrawable(
                getResources(), 0f, 8f, ContextCompat.getColor(getContext(), android.R.color.white)));

        // 12dp on the left, top and bottom but only 6dp on the right.
        int insets = Screen.dp(12f);
        setPadding(insets, insets, Screen.dp(6f), insets);
        // The time row stays hidden until showTimeViews; setTimeText alone only changes its text.
        timeText.setVisibility(GONE);
        timeIcon.setVisibility(GONE);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOwnerClickable is asked on every tap, so the presenter can change clickability
                // without the listener being set again.
                if (presenter != null && presenter.isOwnerClickable()) {
                    presenter.openOwnerProfile();
                }
            }
        };
        avatar.setOnClickListener(listener);
        firstContainer.setOnClickListener(listener);
        secondContainer.setOnClickListener(listener);
    }

    @Override
    public void hideProgress() {
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void bindUser(String name, String avatarUrl, boolean liveNow, boolean choiceMode, final VerifyInfo verifyInfo) {
        // The avatar loads even when name is null; in that case the name text and the verification
        // badge keep their previous state.
        avatar.load(avatarUrl);
        if (name != null) {
            // Spaces become non-breaking so the name is not broken between words; emoji are
            // replaced afterwards, on the converted string.
            CharSequence nameFormatted = Emoji.getInstance().replaceEmoji(name.replace(" ", "\u00A0"));
            nameText.setText(nameFormatted);

            // Layout info is only available after the text has been measured
            post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = nameText.getLayout();
                    int lines = nameText.getLineCount();

                    // The badge drawable is rebuilt from verifyInfo on each bind, using the white
                    // color theme.
                    if (verifyInfo != null) {
                        verifiedIcon.setBackground(VerifyInfoHelper.INSTANCE.createDrawable(verifyInfo, getContext(),
                                VerifyInfoHelper.ColorTheme.white));
                        verifiedIcon.setVisibility(VISIBLE);
                        // A positive ellipsis count on the last line means the name was cut off,
                        // so the badge is pulled 4dp left toward the ellipsis; a line count of 0
                        // skips the check.
                        if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                            verifiedIcon.setTranslationX(-Screen.dp(4f));
                        }
                    } else {
                        verifiedIcon.setVisibility(GONE);
                    }
                }
            });
        }
    }

    @Override
    public void setCurrentViewers(int count) {
        // The formatted count's spaces are made non-breaking so the number stays on one line.
        String countStr = DelimiterDigits.format(count);
        viewersText.setText(countStr.replace(" ", "\u00A0"));
    }

    @Override
    public void setLiveState(boolean balanceMode, int balance) {
        // With balanceMode off the balance value is ignored and both balance views are hidden.
        if (balanceMode) {
            balanceText.setVisibility(VISIBLE);
            balanceIcon.setVisibility(VISIBLE);
            balanceText.setText(DelimiterDigits.format(balance).replace(" ", "\u00A0"));
        } else {
            hideLiveInfo();
        }
    }

    @Override
    public void hideLiveInfo() {
        balanceText.setVisibility(GONE);
        balanceIcon.setVisibility(GONE);
    }

    @Override
    public void clearContent() {
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void setTimeText(int time) {
        // The argument is in seconds: for example 65 gives "01:05" and 3725 gives "1:02:05".
        final String timeStr = DateUtils.formatElapsedTime(time);
        timeText.setText(timeStr);
    }

    @Override
    public void showProgress() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void showTimeViews() {
        timeText.setVisibility(VISIBLE);
        timeIcon.setVisibility(VISIBLE);
    }

    @Override
    public void setPresenter(SpectatorsPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public SpectatorsPresenterContract getPresenter() {
        return presenter;
    }
}
