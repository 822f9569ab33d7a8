/*
 * A square-ish tile in a recommended-lives list that shows a live video's preview image, its
 * owner's name with an optional verified badge, and the view count. setModel fills it from a
 * VideoOwner and must run before any tap or timer. setPresenter must run first too, since both
 * paths read presenterRef without a null check on the reference itself. A tap on the top area
 * opens the owner at once. startTimer runs an 8-second ring countdown that opens the owner when it
 * finishes. Both paths reach the presenter through a weak reference, so the tile never keeps it
 * alive.
 */
package com.vk.libvideo.live.views.recommended.f;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.core.util.Screen;
import com.vk.core.utils.VerifyInfoHelper;
import com.vk.dto.common.ImageSize;
import com.vk.dto.video.VideoOwner;
import com.vk.emoji.Emoji;
import com.vk.imageloader.ImageScreenSize;
import com.vk.imageloader.view.VKImageView;
import com.vk.libvideo.R;
import com.vk.libvideo.live.base.DelimiterDigits;
import com.vk.libvideo.live.views.recommended.RecommendedContract;
import com.vk.libvideo.live.widgets.timeprogress.CircularTimeBar;
import com.vk.libvideo.live.widgets.timeprogress.CircularTimeDrawable;

import java.lang.ref.WeakReference;

public class RecommendedElement extends FrameLayout {
    private final VKImageView imageView;
    private final FrameLayout topView;
    private final TextView nameView;
    private final TextView viewsView;
    /**
     * Not final like its siblings, but only ever assigned in the constructor.
     */
    private View verifiedView;
    private final CircularTimeBar timeBar;
    private VideoOwner owner;

    private String title;
    /**
     * Badge built by setModel for the current owner; null means no badge, and alignVerifiedIcon
     * then leaves the badge view untouched.
     */
    private Drawable verifiedBadge;

    private WeakReference<RecommendedContract> presenterRef;

    public RecommendedElement(@NonNull Context context) {
        this(context, null);
    }

    public RecommendedElement(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendedElement(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.live_recommended_element, this, true);

        topView = findViewById(R.id.liveRecommendedTop);
        imageView = findViewById(R.id.liveRecommendedImg);
        nameView = findViewById(R.id.liveRecommendedName);
        viewsView = findViewById(R.id.liveRecommendedViews);
        timeBar = findViewById(R.id.liveRecommendedTimeBar);
        verifiedView = findViewById(R.id.liveRecommendedVerified);

        // The second argument to openOwner is false here and true from the timer, which tells the
        // presenter whether a tap or the countdown started the open.
        topView.setOnClickListener(v -> {
            RecommendedContract presenter = presenterRef.get();
            if (presenter != null) {
                presenter.openOwner(owner, false);
            }
        });

        // Any re-layout of the name, such as new text or a width change, moves the badge so it
        // keeps following the text's end.
        nameView.addOnLayoutChangeListener(layoutChangeListener);

        // Both -1 values are MATCH_PARENT, so the tile fills its RecyclerView slot; onMeasure then
        // narrows the width.
        setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Aligns at once and again on a posted turn, because the name's Layout can change once
            // the current layout pass settles; the second call reads the final line positions.
            alignVerifiedIcon();
            post(new Runnable() {
                @Override
                public void run() {
                    alignVerifiedIcon();
                }
            });
        }
    };

    // Places the verified badge right after the end of the last visible line of the name
    private void alignVerifiedIcon() {
        if (getContext() != null && verifiedBadge != null && nameView != null && nameView.getLayout() != null) {
            verifiedView.setVisibility(VISIBLE);
            verifiedView.setBackground(verifiedBadge);

            // Clamps to maxLines because getLineCount counts wrapped lines that are not shown. For
            // example, 3 wrapped lines with maxLines 2 use line index 1, the last visible one.
            int lines = nameView.getLineCount();
            if (lines > nameView.getMaxLines()) {
                lines = nameView.getMaxLines();
            }

            Layout nameLayout = nameView.getLayout();
            // getLineVisibleEnd gives the character offset just past the last visible character,
            // trailing spaces excluded. getPrimaryHorizontal turns that offset into an x position
            // inside the name.
            int linesTextLength = nameLayout.getLineVisibleEnd(lines - 1);
            float left = nameLayout.getPrimaryHorizontal(linesTextLength);
            // The 24dp is added to the text's end x; it is a fixed offset in the shifted badge
            // position.
            verifiedView.setTranslationX(Screen.dp(24.0f) + left);
        }
    }

    public void startTimer() {
        final int progressColor = ContextCompat.getColor(getContext(), R.color.white);
        final int backgroundColor = ContextCompat.getColor(getContext(), R.color.transparent_black);
        timeBar.setVisibility(View.VISIBLE);
        CircularTimeDrawable circularTimeDrawable = timeBar.getCircularTimeDrawable();
        circularTimeDrawable.setBackgroundColor(backgroundColor);
        circularTimeDrawable.setProgressColor(progressColor);
        circularTimeDrawable.setBorderColor(progressColor);
        // Reversed, so the ring runs down rather than filling up over the countdown.
        circularTimeDrawable.setReversed(true);
        CircularTimeDrawable.TimerListener animationListener = new CircularTimeDrawable.TimerListener() {
            @Override
            public void onStart() {}

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFinish() {
                // The presenter is read when the countdown ends, not when it starts, so a
                // presenter already collected by then simply skips the open.
                final RecommendedContract presenter = presenterRef.get();
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The post runs later, so the tile may have been detached or recycled by
                        // then; the attach check stops a stale tile from opening an owner.
                        if (ViewCompat.isAttachedToWindow(RecommendedElement.this)) {
                            if (presenter != null) {
                                presenter.openOwner(owner, true);
                            }
                        }
                    }
                });
            }
        };
        circularTimeDrawable.setListener(animationListener);

        circularTimeDrawable.setProgressWidth(2);
        circularTimeDrawable.setBorderWidth(2);
        circularTimeDrawable.setInset(2);
        // reset comes before start so a second startTimer call restarts the full 8000 ms countdown
        // instead of resuming a partial one.
        circularTimeDrawable.reset();
        circularTimeDrawable.start(8000L);
    }

    public void stopTimer() {
        timeBar.setVisibility(View.GONE);
        CircularTimeDrawable circularTimeDrawable = timeBar.getCircularTimeDrawable();
        circularTimeDrawable.stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Width is forced to 63% of the given height, with the height spec passed on unchanged.
        // For example, a height of 400 px gives an exact width of 252 px, and a height spec of
        // size 0 gives width 0.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (measuredHeight * 0.63f), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * Rebinds the tile for recycling. The badge is cleared and any running timer is stopped and
     * hidden. When no user or group object is present, the title is the video's owner name and no
     * badge shows.
     */
    public void setModel(VideoOwner recommendation) {
        owner = recommendation;
        // Clears the previous tile's badge before rebinding, so a recycled tile never shows the
        // old owner's badge.
        verifiedBadge = null;

        if (owner.video != null) {
            // Picks the preview size matched to the MID screen width; when no size is found,
            // load(null) is called so the old image is replaced.
            ImageSize image = owner.video.image.getImageByWidth(ImageScreenSize.MID.getSize());
            imageView.load(image == null ? null : image.getUrl());
            // A positive ownerId selects the user branch; zero or negative selects the group
            // branch.
            if (owner.video.ownerId > 0) {
                title = owner.user == null ? owner.video.ownerName : owner.user.fullName;
                if (owner.user != null && owner.user.verifyInfo.hasBadge()) {
                    verifiedBadge = VerifyInfoHelper.INSTANCE.createDrawable(owner.user.verifyInfo, getContext(), VerifyInfoHelper.ColorTheme.white);
                    verifiedView.setVisibility(VISIBLE);
                } else {
                    verifiedView.setVisibility(GONE);
                }
            } else {
                title = owner.group == null ? owner.video.ownerName : owner.group.name;
                if (owner.group != null && owner.group.verifyInfo.hasBadge()) {
                    verifiedBadge = VerifyInfoHelper.INSTANCE.createDrawable(owner.group.verifyInfo, getContext(), VerifyInfoHelper.ColorTheme.white);
                    verifiedView.setVisibility(VISIBLE);
                } else {
                    verifiedView.setVisibility(GONE);
                }
            }
            viewsView.setText(DelimiterDigits.format(owner.video.viewCount));
        }

        nameView.setText(Emoji.getInstance().replaceEmoji(title));

        // Posted because the new text has no Layout yet at this point. The layout listener also
        // covers the case where the size changes afterwards.
        post(new Runnable() {
            @Override
            public void run() {
                alignVerifiedIcon();
            }
        });

        // Rebinding always ends with the countdown stopped and hidden; a caller that wants it must
        // call startTimer after setModel.
        timeBar.setVisibility(View.GONE);
        CircularTimeDrawable circularTimeDrawable = timeBar.getCircularTimeDrawable();
        circularTimeDrawable.stop();
    }

    public void setPresenter(RecommendedContract presenter) {
        presenterRef = new WeakReference<>(presenter);
    }
}
