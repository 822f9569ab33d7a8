/*
 * Binds a PlayerInfo to the player's control panel: cover, title and artist, a seek bar with
 * elapsed and remaining times, play/pause, previous/next, add, like, speed and more buttons.
 * onBind either clears every view when no track is present or fills them, and picks a music or
 * podcast layout through skinType, which later decides what the previous/next and speed controls
 * do. updateProgress, updateTimeLabels and prefetchNextCover refresh position-dependent parts
 * without a full bind. All clicks go through one onClick switch on view id, which hands work to
 * PlayerModel, MusicTrackModel and bottom sheets. The seek bar listener and updateProgress share
 * allowProgressUpdate, and asynchronous like requests and bitmap loads share the disposables
 * container.
 */
package com.vk.music.view.controls;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vk.api.audio.AudioReactionSendRequest;
import com.vk.bridges.AuthBridge;
import com.vk.core.dialogs.bottomsheet.ContentSnapStrategyImpl;
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet;
import com.vk.core.ui.themes.MilkshakeHelper;
import com.vk.core.ui.themes.Themable;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.util.Dismissable;
import com.vk.core.util.Screen;
import com.vk.core.util.VibrationManager;
import com.vk.core.utils.MediaFormatter;
import com.vk.core.view.FlyView;
import com.vk.core.view.VkViewOutlineProvider;
import com.vk.dto.music.MusicTrack;
import com.vk.extensions.ViewExtKt;
import com.vk.hints.HintsManager;
import com.vk.hints.HintsManager.HintBuilder;
import com.vk.imageloader.VKImageLoader;
import com.vk.imageloader.view.GenericVKImageView;
import com.vk.imageloader.view.VKDraweeView;
import com.vk.imageloader.view.VKImageView;
import com.vk.music.artists.chooser.MusicArtistSelector;
import com.vk.music.bottomsheets.actions.MusicAction;
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet;
import com.vk.music.common.BoomModel;
import com.vk.music.common.Music;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.common.MusicTrackModel;
import com.vk.music.dto.PlayerInfo;
import com.vk.music.fragment.AudioPlayerFragment;
import com.vk.music.logger.MusicLogger;
import com.vk.music.player.LoopMode;
import com.vk.music.player.PlayerAction;
import com.vk.music.player.PlayerModel;
import com.vk.music.player.PlayerTrack;
import com.vk.music.player.TrackInfo;
import com.vk.music.playlist.modern.h.OnConfigChangedListener;
import com.vk.music.podcasts.page.PodcastFragment;
import com.vk.music.restriction.MusicRestrictionManager;
import com.vk.music.stats.MusicStatsTracker;
import com.vk.music.ui.common.formatting.PlayerFormatter;
import com.vk.music.view.PodcastPlaybackSpeedBottomSheetContentView;
import com.vk.profile.ui.BaseProfileFragment.ProfileNavigator;
import com.vk.toggle.FeatureManager;
import com.vk.toggle.Features;
import com.vtosters.lite.ui.CircleColorDrawable;
import com.vtosters.lite.ui.holder.RecyclerHolder;
import com.vtosters.lite.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ControlsHolder extends RecyclerHolder<PlayerInfo> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Themable, OnConfigChangedListener {
    private final int activeColor;
    /**
     * False only while the user drags the thumb (set in onStartTrackingTouch, restored in
     * onStopTrackingTouch). While false, updateProgress leaves the thumb where the finger is and
     * onProgressChanged does not seek.
     */
    private boolean allowProgressUpdate = true;
    private final TextView artistView;
    private BoomModel boomModel;
    private FlyView burstFlyView;
    private final VKImageView coverView;
    private final int coverSizePx;
    /**
     * Holds the like request and the fly-icon bitmap loads; cancelRequests clears it, which
     * disposes anything still pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final TextView elapsedTimeView;
    private Drawable forwardDrawable;
    /**
     * DecimalFormat with "#.#" keeps at most one decimal and drops a zero fraction: 1.5 becomes
     * "1.5x", 1.0 becomes "1x".
     */
    private final NumberFormat speedFormat;
    private FlyView likeFlyView;
    private FrameLayout likeContainer;
    private final ImageButton moreButton;
    private final ImageButton nextButton;
    private Drawable placeholderDrawable;
    private Drawable pauseDrawable;
    private final ImageButton playPauseButton;
    /**
     * Set only by the constructor; onBind's argument does not replace it. prefetchNextCover and
     * the more button read this instance, while the other click paths and the fly animation read
     * getItem().
     */
    private PlayerInfo playerInfo;
    private PlayerModel playerModel;
    private Drawable playDrawable;
    private final ImageButton prevButton;
    private TextView speedView;
    private final ImageButton addButton;
    private Drawable likeFilledDrawable;
    private Drawable likeOutlineDrawable;
    private Drawable prevTrackDrawable;
    private Drawable nextTrackDrawable;
    private Drawable rewindDrawable;
    private final View adsView;
    private final TextView remainingTimeView;
    private final SeekBar seekBar;
    private final int inactiveColor;
    private Drawable moreDrawable;
    /**
     * Limits prefetchNextCover to one request per bind; onBind resets it to false.
     */
    private boolean prefetchRequested = false;
    private MusicRestrictionManager restrictionManager;
    /**
     * Chosen in onBind from the bound track. Audio makes next/prev change tracks and shows the add
     * button; Podcast makes next seek forward and shows the speed label.
     */
    private AudioPlayerFragment.SkinType skinType = AudioPlayerFragment.SkinType.Audio;
    /**
     * Compared by reference, so a different PlayerTrack instance counts as a track change and
     * clears the flying like icons.
     */
    private PlayerTrack lastTrack = null;
    private ImageView likeIconView;
    private Dismissable activeHint;
    private MusicTrackModel trackModel;
    private MusicAction.ActionListener<PlayerTrack> trackActionCallback;
    private final TextView titleView;
    /**
     * thumbColor and seekBarEnabled cache the last state applied by updateSeekBarState, so the
     * seek bar is repainted only when the color or enabled flag changes.
     */
    private int thumbColor = 0;
    private boolean seekBarEnabled = false;

    /**
     * Rebuilds every control icon tinted from the current theme's attributes; the outline like
     * icon uses a different resource when MilkshakeHelper reports enabled. It only replaces the
     * fields: the buttons show the new icons once onBind sets them again.
     */
    @Override
    public final void applyTheme() {
        int likeOutlineRes;
        this.likeFilledDrawable = ContextExtensionsKt.getTintedDrawable(getContext(), 2131231529, R.attr.text_primary);
        Context context = getContext();
        if (MilkshakeHelper.isEnabled()) {
            likeOutlineRes = 2131231803;
        } else {
            likeOutlineRes = 2131231802;
        }
        this.likeOutlineDrawable = ContextExtensionsKt.getTintedDrawable(context, likeOutlineRes, R.attr.text_primary);
        this.prevTrackDrawable = ContextExtensionsKt.getTintedDrawable(getContext(), 2131232631, R.attr.text_primary);
        this.rewindDrawable = ContextExtensionsKt.getTintedDrawable(getContext(), 2131231613, R.attr.text_primary);
        this.playDrawable = ContextExtensionsKt.getTintedDrawable(getContext(), 2131232462, R.attr.text_primary);
        this.pauseDrawable = ContextExtensionsKt.getTintedDrawable(getContext(), 2131232417, R.attr.text_primary);
        this.nextTrackDrawable = ContextExtensionsKt.getTintedDrawable(getContext(), 2131232627, R.attr.text_primary);
        this.forwardDrawable = ContextExtensionsKt.getTintedDrawable(getContext(), 2131231922, R.attr.text_primary);
        this.moreDrawable = ContextExtensionsKt.getTintedDrawable(getContext(), 2131233378, R.attr.text_primary);
        // Tinted with icon_secondary instead of text_primary; onBind uses it as the cover
        // placeholder for podcasts.
        this.placeholderDrawable = ContextExtensionsKt.getTintedDrawable(getContext(), 2131232480, R.attr.icon_secondary);
    }

    /**
     * Inflates the layout, finds every view and registers this holder as the listener, so every
     * control ends up in onClick. The models, action callback, player info and restriction manager
     * are kept only after the views are set up.
     */
    public ControlsHolder(ViewGroup viewGroup, MusicTrackModel musicTrackModel, PlayerModel playerModel, BoomModel boomModel, PlayerInfo playerInfo, MusicAction.ActionListener<PlayerTrack> actionListener, MusicRestrictionManager musicRestrictionManager, MusicStatsTracker musicStatsTracker) {
        super(2131559291, viewGroup);
        this.itemView.setOnClickListener(this);
        this.adsView = findView(2131362650);
        this.adsView.setOnClickListener(this);
        this.activeColor = ContextExtensionsKt.getAttrColor(getContext(), R.attr.accent);
        this.inactiveColor = getResources().getColor(2131099681);
        this.burstFlyView = (FlyView) findView(2131362972);
        // startFlyAnimation passes launch a random value from 0 to 29, the same count as the 30
        // set here.
        this.burstFlyView.setCountSection(30);
        this.burstFlyView.setMImageSizePx(Screen.dp(25));
        this.likeFlyView = (FlyView) findView(2131362971);
        this.likeFlyView.setCountSection(30);
        this.likeFlyView.setMImageSizePx(Screen.dp(18));
        this.likeFlyView.setCustomAnimationWhileFlyingProvider(ViewFunction.INSTANCE);
        this.titleView = (TextView) findView(com.vk.medianative.R.id.title);
        this.artistView = (TextView) findView(2131361978);
        this.artistView.setOnClickListener(this);
        this.remainingTimeView = (TextView) findView(2131362693);
        this.remainingTimeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.elapsedTimeView = (TextView) findView(com.vk.medianative.R.id.time);
        this.elapsedTimeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.coverView = (VKImageView) findView(com.vk.medianative.R.id.image);
        this.seekBar = (SeekBar) findView(2131364820);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setFocusable(true);
        this.seekBar.setClickable(true);
        this.likeContainer = (FrameLayout) findView(2131362879);
        this.likeContainer.setOnClickListener(this);
        this.likeIconView = (ImageView) findView(2131363302);
        // The cached thumbColor and seekBarEnabled start at 0 and false, so this first call goes
        // through the change check unless the accent color is 0, which tints the thumb and
        // progress layers and enables the bar.
        updateSeekBarState(this.activeColor, true);
        // Must come before the setImageDrawable calls below, which read the drawables created
        // here; before this call those fields are null.
        applyTheme();
        this.addButton = (ImageButton) findView(com.vk.medianative.R.id.add);
        this.addButton.setImageDrawable(this.likeFilledDrawable);
        this.addButton.setOnClickListener(this);
        this.speedView = (TextView) findView(2131364962);
        this.speedView.setOnClickListener(this);
        this.prevButton = (ImageButton) findView(2131364519);
        this.prevButton.setImageDrawable(this.prevTrackDrawable);
        ViewExtKt.setClickListener(this.prevButton, (View.OnClickListener) this);
        this.playPauseButton = (ImageButton) findView(2131364295);
        this.playPauseButton.setImageDrawable(this.playDrawable);
        this.playPauseButton.setOnClickListener(this);
        ViewExtKt.setClickListener(this.playPauseButton, (View.OnClickListener) this);
        this.nextButton = (ImageButton) findView(2131364108);
        this.nextButton.setImageDrawable(this.nextTrackDrawable);
        ViewExtKt.setClickListener(this.nextButton, (View.OnClickListener) this);
        this.moreButton = (ImageButton) findView(2131363901);
        this.moreButton.setImageDrawable(this.moreDrawable);
        this.moreButton.setOnClickListener(this);
        this.speedFormat = new DecimalFormat("#.#x");
        // The same size is used for loading the current cover and for prefetching the next one, so
        // the prefetched URL matches the one onBind will later load.
        this.coverSizePx = Screen.dp(300);
        // The like button sits on a circle with a 0.5dp border, and the outline provider gives the
        // container an outline shape for clipping and elevation.
        CircleColorDrawable circleColorDrawable = new CircleColorDrawable(ContextCompat.getColor(this.itemView.getContext(), 2131099889));
        circleColorDrawable.setBorderEnabled(true);
        circleColorDrawable.setBorderWidth(Screen.dpFloat(0.5f));
        circleColorDrawable.setBorderColor(ContextCompat.getColor(this.itemView.getContext(), 2131099702));
        this.likeContainer.setBackground(circleColorDrawable);
        this.likeContainer.setOutlineProvider(VkViewOutlineProvider.INSTANCE);
        this.trackModel = musicTrackModel;
        this.playerModel = playerModel;
        this.boomModel = boomModel;
        this.trackActionCallback = actionListener;
        this.playerInfo = playerInfo;
        this.restrictionManager = musicRestrictionManager;
    }

    /** The like's answer: nothing on screen follows it (BooleanConsumer). */
    static void onBooleanResult(Boolean result) {
    }

    /** A failed like request is logged (ErrorConsumer). */
    static void onError(Throwable error) {
        MusicLogger.logError(error);
    }

    /** The speed sheet's button: the speed is already set by its content view (ModalSelectListener). */
    static void onModalItemSelected(int which) {
    }

    /** A hint closed is not shown again (DismissListener). */
    static void onDialogDismissed(String hintId, DialogInterface dialog) {
        HintsManager.markShown(hintId);
    }

    /** The track sheet's mapper (TrackFunction). */
    static MusicTrack mapPlayerTrack(PlayerTrack playerTrack) {
        return playerTrack.getMusicTrack();
    }

    /** Endless bouncing scale-up used for the flying like icons. */
    static ObjectAnimator createFlyAnimator(View view) {
        // With a single target value, each scale animates from the view's current scale to 2.
        // REVERSE with INFINITE repeats makes the icon pulse back and forth every 500 ms until the
        // animation is cancelled.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 2.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 2.0f));
        animator.setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }

    /**
     * Two paths. Without a track, every control is disabled, the seek bar stays in the active
     * color but disabled, and the texts and cover are cleared. With a track, buttons, seek bar,
     * labels, cover, title, skin and progress are filled. Both paths then set the more icon, reset
     * the prefetch flag and choose the play/pause icon and description from playState.
     */
    @Override
    public void onBind(PlayerInfo playerInfo) {
        TrackInfo trackInfo = playerInfo.trackInfo;
        // The no-track path still resets the add icon to the filled drawable and zeroes the
        // progress through updateProgress(null).
        if (trackInfo == null || !trackInfo.hasTrack()) {
            updateButtons(null);
            updateSeekBarState(this.activeColor, false);
            this.coverView.clear();
            this.titleView.setText(null);
            this.artistView.setText(null);
            this.addButton.setImageDrawable(this.likeFilledDrawable);
            updateProgress(null);
        } else {
            MusicTrack track = trackInfo.getTrack();
            // Flying icons from the previous track are dropped only when the bound PlayerTrack
            // changes, not on every progress bind.
            if (this.lastTrack != trackInfo.getPlayerTrack()) {
                this.lastTrack = trackInfo.getPlayerTrack();
                this.likeFlyView.clear();
            }
            updateButtons(trackInfo);
            // Tracks that are not regular get the inactive color. Seeking is enabled only when the
            // track allows PlayerAction.seek, so for example an ad can be shown greyed and locked.
            updateSeekBarState(trackInfo.isRegularTrack() ? this.activeColor : this.inactiveColor, trackInfo.isActionAllowed(PlayerAction.seek));
            updateTimeLabels(trackInfo);
            String coverUrl = track.getCoverUrl(this.coverSizePx);
            // The placeholder is chosen before load or clear below, so a podcast without a cover
            // shows the tinted placeholder and music shows a fixed drawable.
            if (playerInfo.trackInfo.getTrack().isPodcast()) {
                ((GenericVKImageView) this.coverView).setPlaceholderImage(this.placeholderDrawable);
            } else {
                ((GenericVKImageView) this.coverView).getHierarchy().setPlaceholderImage(2131232646);
            }
            // Covers load only for regular tracks with a non-empty URL; otherwise the view is
            // cleared and the placeholder shows.
            if (!trackInfo.isRegularTrack() || TextUtils.isEmpty(coverUrl)) {
                this.coverView.clear();
            } else {
                this.coverView.load(coverUrl);
            }
            // Title and subtitle are merged into one string, with the subtitle styled using the
            // text_secondary attribute color.
            this.titleView.setText(PlayerFormatter.INSTANCE.formatMedia(getContext(), trackInfo.getTitle(), trackInfo.getSubtitle(), R.attr.text_secondary));
            // Selected state is what lets a TextView with marquee ellipsizing scroll a long title.
            this.titleView.setSelected(true);
            this.artistView.setText(trackInfo.getArtist());
            this.skinType = AudioPlayerFragment.skinTypeFor(trackInfo.getTrack());
            String addDescription;
            switch (this.skinType) {
                case Audio:
                    // The track counts as saved when the track model finds it in a playlist or the
                    // DTO flag added is set; the icon and the accessibility text follow the same
                    // test.
                    this.addButton.setImageDrawable((this.trackModel.isInPlaylist(track) || track.added) ? this.likeFilledDrawable : this.likeOutlineDrawable);
                    if (this.trackModel.isInPlaylist(track) || track.added) {
                        addDescription = getContext().getString(2131888247);
                    } else {
                        addDescription = getContext().getString(2131888253);
                    }
                    this.addButton.setContentDescription(addDescription);
                    this.nextButton.setImageDrawable(this.nextTrackDrawable);
                    this.nextButton.setContentDescription(getString(2131888263));
                    this.prevButton.setImageDrawable(this.prevTrackDrawable);
                    this.prevButton.setContentDescription(getString(2131888269));
                    this.speedView.setVisibility(View.GONE);
                    this.addButton.setVisibility(View.VISIBLE);
                    break;
                case Podcast:
                    // The label shows the model's current speed, formatted by speedFormat, for
                    // example 1.5 shown as "1.5x".
                    float playbackSpeed = this.playerModel.getPlaybackSpeed();
                    this.speedView.setText(this.speedFormat.format(playbackSpeed));
                    this.nextButton.setImageDrawable(this.forwardDrawable);
                    this.nextButton.setContentDescription(getString(2131886192));
                    this.prevButton.setImageDrawable(this.rewindDrawable);
                    this.prevButton.setContentDescription(getString(2131886191));
                    this.addButton.setVisibility(View.GONE);
                    this.speedView.setVisibility(View.VISIBLE);
                    break;
            }
            // Runs after the skin switch so the seek bar max and buffered range match the newly
            // bound track.
            updateProgress(trackInfo);
        }
        this.moreButton.setImageDrawable(this.moreDrawable);
        // Each bind allows one more cover prefetch once the track is near its end.
        this.prefetchRequested = false;
        int playPauseDescriptionRes = 2131888265;
        // The icon shows the action a tap will take: pause while playing, play otherwise; the
        // content description follows the same state.
        this.playPauseButton.setImageDrawable(playerInfo.playState.isPlayState() ? this.pauseDrawable : this.playDrawable);
        if (playerInfo.playState.isPlayState()) {
            playPauseDescriptionRes = 2131888264;
        }
        this.playPauseButton.setContentDescription(getString(playPauseDescriptionRes));
    }

    /**
     * The seek bar works in milliseconds: max is the duration and progress the position. The
     * secondary bar is the buffered share; for example a 200000 ms track at 40% buffered gives
     * 200000 / 100 * 40 = 80000. With a zero duration (also for null) the bar and elapsed label
     * are zeroed and the remaining label keeps its old text.
     */
    public void updateProgress(@Nullable TrackInfo trackInfo) {
        int duration;
        int position = 0;
        if (trackInfo == null) {
            duration = 0;
        } else {
            duration = (int) trackInfo.getDurationMs();
        }
        if (trackInfo != null) {
            position = (int) trackInfo.getPositionMs();
        }
        if (duration == 0) {
            if (this.allowProgressUpdate) {
                this.seekBar.setProgress(0);
            }
            this.seekBar.setSecondaryProgress(0);
            this.elapsedTimeView.setText(formatTime(0));
            return;
        }
        // The max is only set when it differs, so repeated progress updates for the same track do
        // not reset it.
        if (this.seekBar.getMax() != duration) {
            this.seekBar.setMax(duration);
        }
        if (this.allowProgressUpdate) {
            this.seekBar.setProgress(position);
        }
        this.seekBar.setSecondaryProgress((int) ((((float) duration) / 100.0f) * ((float) trackInfo.getBufferedPercent())));
        updateTimeLabels(trackInfo);
    }

    /** Warms the image cache with the next cover shortly before the current track ends. */
    public void prefetchNextCover(@Nullable TrackInfo trackInfo) {
        MusicTrack track;
        LoopMode loopMode = this.playerModel.getLoopMode();
        // getRemainingSeconds(null) returns 0, which passes the first test, so the null check on
        // trackInfo is what keeps a missing track out.
        if (getRemainingSeconds(trackInfo) <= 10 && !this.prefetchRequested && loopMode != LoopMode.TRACK && trackInfo != null && this.playerInfo.queue != null && trackInfo.hasTrack()) {
            // Set before the index check, so when the end of the queue is reached without LIST
            // looping, the prefetch is not tried again until the next bind.
            this.prefetchRequested = true;
            // indexOf returns -1 when the current track is not in the queue, which makes this 0
            // and prefetches the first cover.
            int indexOf = this.playerInfo.queue.indexOf(trackInfo.getPlayerTrack()) + 1;
            if (indexOf >= this.playerInfo.queue.size()) {
                if (loopMode == LoopMode.LIST) {
                    indexOf = 0;
                } else {
                    return;
                }
            }
            track = ((PlayerTrack) this.playerInfo.queue.get(indexOf)).getMusicTrack();
            VKImageLoader.prefetch(track.getCoverUrl(this.coverSizePx));
        }
    }

    /**
     * Writes a label only when its text changes, avoiding extra text updates on frequent progress
     * ticks. Example: duration 185000 ms and position 62500 ms give elapsed 62 s shown as "1:02"
     * and remaining 185 - 62 = 123 s shown as "-2:03"; a negative remaining time is clamped to
     * "-0:00".
     */
    void updateTimeLabels(@Nullable TrackInfo trackInfo) {
        int elapsedSeconds = getElapsedSeconds(trackInfo);
        int max = Math.max(0, getRemainingSeconds(trackInfo));
        String formatTime = formatTime(elapsedSeconds);
        if (!TextUtils.equals(formatTime, this.elapsedTimeView.getText())) {
            this.elapsedTimeView.setText(formatTime);
        }
        formatTime = formatNegativeTime(max);
        if (!TextUtils.equals(formatTime, this.remainingTimeView.getText())) {
            this.remainingTimeView.setText(formatTime);
        }
    }

    public MusicPlaybackLaunchContext getLaunchContext() {
        // Every track-model call and restriction dialog started from this holder uses the player's
        // launch context passed through withFlags(1).
        return this.playerModel.getLaunchContext().withFlags(1);
    }

    public void resetLikeScale() {
        // Returns the like container to full size after the 0.8 shrink started by a like tap.
        this.likeContainer.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
    }

    /**
     * The hint is anchored to the like container's visible on-screen rectangle. A hint already
     * shown from this holder is dismissed first, so only one is kept in activeHint. When the
     * context has no activity, nothing is shown.
     */
    public void showTooltip(String hintId) {
        Rect rect = new Rect();
        this.likeContainer.getGlobalVisibleRect(rect);
        Activity activity = ContextExtensionsKt.toActivity(this.itemView.getContext());
        if (activity != null) {
            Dismissable dismissable = this.activeHint;
            if (dismissable != null) {
                dismissable.dismiss();
            }
            HintBuilder hintBuilder = new HintBuilder(hintId, rect);
            hintBuilder.useDefaultLayout();
            hintBuilder.useDefaultArrow();
            // Closing the hint marks it shown in HintsManager, so canShow rejects it afterwards.
            hintBuilder.setOnDismissListener(new DismissListener(hintId));
            hintBuilder.setCloseOnClick(true);
            this.activeHint = hintBuilder.show(activity);
        }
    }

    public void hideLikeIcon() {
        // Fades out the like icon that a like tap fades in.
        this.likeIconView.animate().alpha(0.0f).setDuration(100).start();
    }

    public void cancelRequests() {
        // clear disposes the pending items but leaves the container usable, so later likes and
        // loads can still be added.
        this.disposables.clear();
    }

    public void refreshSpeedText() {
        // Only the podcast skin shows a speed label; for music the call does nothing.
        if (this.skinType == AudioPlayerFragment.SkinType.Podcast) {
            float playbackSpeed = this.playerModel.getPlaybackSpeed();
            this.speedView.setText(this.speedFormat.format(playbackSpeed));
        }
    }

    /**
     * Entry point for reactions from other users; since force is false, the current user's own
     * reactions are skipped here because the tap already launched them.
     */
    public void playFlyAnimation(int userId, long position) {
        startFlyAnimation(userId, position, false);
    }

    /**
     * Picks the icon for own or others' reactions and loads it as a bitmap through a "res" URI
     * whose path is the drawable id. The load runs on the io scheduler and delivers on the main
     * thread; the observer is added to disposables so cancelRequests stops a pending load. Load
     * errors are ignored.
     */
    private void startFlyAnimation(int userId, long position, boolean force) {
        boolean isOwn = AuthBridge.get().getUserId() == userId;
        // The user's own reaction only flies when triggered by a tap in this player.
        if (!isOwn || force) {
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(isOwn ? 2131232755 : 2131232756)).build();
            Observable observable = VKImageLoader.loadBitmap(uri).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            DisposableObserver<Bitmap> observer = new DisposableObserver<Bitmap>() {
                @Override
                public void onNext(Bitmap bitmap) {
                    // The bitmap arrives asynchronously, so the fly view is checked again before
                    // launching, and the launch also depends on the bound play state.
                    if (ControlsHolder.this.likeFlyView != null && ((PlayerInfo) ControlsHolder.this.getItem()).playState.isPlayState()) {
                        ControlsHolder.this.likeFlyView.launch(bitmap, new Random().nextInt(30));
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            };
            observable.subscribe(observer);
            this.disposables.add(observer);
        }
    }

    /**
     * A disabled bar gets thumb tint 0 with SRC_IN, which makes the thumb fully transparent;
     * layers 1 and 2 of the progress drawable take the color in both states, and layer 0 is left
     * as is. mutate keeps these filters from reaching other users of the same drawables. The
     * progress drawable must be a LayerDrawable with at least three layers.
     */
    private void updateSeekBarState(int color, boolean enabled) {
        if (this.thumbColor != color || this.seekBarEnabled != enabled) {
            this.thumbColor = color;
            this.seekBarEnabled = enabled;
            this.seekBar.setEnabled(enabled);
            Drawable mutate = this.seekBar.getThumb().mutate();
            int thumbTint;
            if (enabled) {
                thumbTint = color;
            } else {
                thumbTint = 0;
            }
            mutate.setColorFilter(thumbTint, PorterDuff.Mode.SRC_IN);
            LayerDrawable layerDrawable = (LayerDrawable) this.seekBar.getProgressDrawable().mutate();
            layerDrawable.getDrawable(1).mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            layerDrawable.getDrawable(2).mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Dispatches on the clicked view's id. Every case reads fresh state from the models, so a tap
     * acts on whatever track is current at that moment.
     */
    @Override
    public void onClick(View view) {
        Activity activity = ContextExtensionsKt.toActivity(view.getContext());
        switch (view.getId()) {
            case com.vk.medianative.R.id.add:
                // Nothing happens without a bound track. A track that is neither in a playlist nor
                // marked added goes to trackModel.play unless the model reports it downloaded;
                // otherwise playFromPlaylist is called.
                if (((PlayerInfo) getItem()).trackInfo != null && ((PlayerInfo) getItem()).trackInfo.hasTrack()) {
                    MusicTrack musicTrack = ((PlayerInfo) getItem()).trackInfo.getTrack();
                    if (!this.trackModel.isInPlaylist(musicTrack) && !musicTrack.added) {
                        if (!this.trackModel.isDownloaded(musicTrack)) {
                            this.trackModel.play(musicTrack, activity, getLaunchContext());
                        }
                        break;
                    }
                    this.trackModel.playFromPlaylist(musicTrack, null, getLaunchContext());
                    break;
                }
                break;
            case 2131362650:
                // The ads view opens the restriction dialog for the "ads" source.
                this.restrictionManager.showSourceRestriction("ads", getLaunchContext());
                break;
            // Artist taps for podcasts open the podcast page when that feature is enabled, or the
            // owner's profile otherwise; for other tracks they open the artist selector.
            case 2131361978:
                if (((PlayerInfo) this.item).trackInfo == null) {
                    break;
                }
                if (!(((PlayerInfo) this.item).trackInfo.getTrack() == null || !((PlayerInfo) this.item).trackInfo.getTrack().isPodcast())) {
                    if (FeatureManager.isEnabled(Features.Type.FEATURE_PODCASTS_PAGE)) {
                        PodcastFragment.Builder builder = new PodcastFragment.Builder(((PlayerInfo) this.item).trackInfo.getTrack().ownerId);
                        builder.setLaunchContext(MusicPlaybackLaunchContext.PLAYER);
                        builder.open(activity);
                        break;
                    }
                    new ProfileNavigator(((PlayerInfo) this.item).trackInfo.getTrack().ownerId).open(activity);
                    break;
                }
                MusicArtistSelector.open(activity, ((PlayerInfo) this.item).trackInfo.getTrack(), ((PlayerInfo) this.item).launchContext);
                break;
            case 2131364962:
                showSpeedSheet(activity);
                break;
            case 2131362879:
                // The seek bar progress is the playback position in milliseconds, and it becomes
                // the reaction's time point.
                int userId = AuthBridge.get().getUserId();
                long progress = (long) this.seekBar.getProgress();
                sendLikeRequest(userId, progress);
                // Starts the press feedback: the container shrinks to 0.8 and the like icon fades
                // in, each with an end action, then a short vibration and a forced fly animation
                // for the user's own like.
                this.likeContainer.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).withEndAction(new HolderRefreshRunnable(this)).start();
                this.likeIconView.animate().alpha(1.0f).setDuration(100).withEndAction(new ReloadRunnable(this)).start();
                VibrationManager.vibrate(30, 20);
                startFlyAnimation(userId, progress, true);
                break;
            case 2131363901:
                // Unwrap the context until the hosting activity is found.
                Context context = view.getContext();
                while (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // Uses the constructor's playerInfo rather than getItem(). The sheet opens only
                // when an Activity is found and a track is present.
                PlayerTrack playerTrack = (this.playerInfo.trackInfo == null || !this.playerInfo.trackInfo.hasTrack()) ? null : this.playerInfo.trackInfo.getPlayerTrack();
                if (context instanceof Activity) {
                    if (playerTrack != null) {
                        showTrackSheet((Activity) context, playerTrack, false);
                        break;
                    }
                }
                break;
            case 2131364108:
                // Music skips to the next track, while podcasts seek forward within the episode.
                switch (this.skinType) {
                    case Audio:
                        this.playerModel.next();
                        break;
                    case Podcast:
                        this.playerModel.seekForward();
                        break;
                    default:
                        break;
                }
                break;
            case 2131364295:
                this.playerModel.togglePlayPause();
                break;
            case 2131364519:
                // Both skins call rewind on the player model.
                switch (this.skinType) {
                    case Audio:
                        this.playerModel.rewind();
                        break;
                    case Podcast:
                        this.playerModel.rewind();
                        break;
                    default:
                        break;
                }
                break;
            default:
                // Any other click, including the holder's root view, closes the active hint and
                // forgets it.
                Dismissable dismissable = this.activeHint;
                if (dismissable != null) {
                    dismissable.dismiss();
                    this.activeHint = null;
                    break;
                }
                break;
        }
    }

    private void showTrackSheet(Activity activity, PlayerTrack playerTrack, boolean downloadable) {
        // A new track model is created for the sheet, TrackFunction maps the PlayerTrack to its
        // MusicTrack, and the sheet reports chosen actions to trackActionCallback.
        MusicTrackBottomSheet musicTrackBottomSheet = new MusicTrackBottomSheet<>(this.playerModel.getLaunchContext(), Music.ModelFactory.createTrackModel(), this.boomModel, this.playerModel, playerTrack, TrackFunction.INSTANCE);
        musicTrackBottomSheet.setDownloadable(downloadable);
        musicTrackBottomSheet.showWithListener(activity, this.trackActionCallback);
    }

    private void showSpeedSheet(Activity activity) {
        // The content view applies the chosen speed itself; the sheet's positive button only
        // closes it.
        View podcastPlaybackSpeedBottomSheetContentView = new PodcastPlaybackSpeedBottomSheetContentView(activity);
        ModalBottomSheet.Builder modalBottomSheetBuilder = new ModalBottomSheet.Builder(activity);
        modalBottomSheetBuilder.setTitle(2131888090);
        modalBottomSheetBuilder.setSnapStrategy(new ContentSnapStrategyImpl(false));
        modalBottomSheetBuilder.setView(podcastPlaybackSpeedBottomSheetContentView);
        modalBottomSheetBuilder.setPositiveButton(2131886891, ModalSelectListener.INSTANCE);
        modalBottomSheetBuilder.show();
    }

    /**
     * With a track, each control is enabled according to the actions the track allows. For music,
     * previous and next also need a non-empty queue, and like shows only when the feature flag is
     * on and the track can be liked; podcasts never show like. Without a track, all five buttons
     * are disabled and the ads view is hidden.
     */
    private void updateButtons(@Nullable TrackInfo trackInfo) {
        if (trackInfo != null) {
            setViewEnabled(this.playPauseButton, trackInfo.isActionAllowed(PlayerAction.playPause));
            setViewEnabled(this.addButton, trackInfo.isActionAllowed(PlayerAction.other));
            if (!trackInfo.getTrack().isPodcast()) {
                int size = this.playerModel.getQueue().size();
                setViewEnabled(this.prevButton, trackInfo.isActionAllowed(PlayerAction.changeTrackPrev) && size > 0);
                setViewEnabled(this.nextButton, trackInfo.isActionAllowed(PlayerAction.changeTrackNext) && size > 0);
                boolean likeAvailable = trackInfo.getTrack().canLike();
                boolean showLike = isLikeInPlayerEnabled() && likeAvailable;
                ViewExtKt.setVisible(this.likeContainer, showLike);
                showLike = isLikeInPlayerEnabled() && likeAvailable;
                ViewExtKt.setVisible(this.likeFlyView, showLike);
            } else {
                ViewExtKt.setVisible(this.likeContainer, false);
                ViewExtKt.setVisible(this.likeFlyView, false);
            }
            setViewEnabled(this.moreButton, trackInfo.isActionAllowed(PlayerAction.other));
            // The ads branch applies only to non-regular tracks on accounts with music ads: it
            // shows the ads view, hides like and artist, and removes the explicit mark. It runs
            // after the like visibility above, so it overrides it.
            if (trackInfo.isRegularTrack() || !AuthBridge.get().getAccount().hasMusicAds()) {
                this.adsView.setVisibility(View.GONE);
                ViewExtKt.setVisible(this.artistView, true);
                MediaFormatter formatter = MediaFormatter.INSTANCE;
                formatter.setExplicitIcon(this.titleView, trackInfo.getTrack().explicit, 2131099767);
            } else {
                ViewExtKt.setVisible(this.likeContainer, false);
                ViewExtKt.setVisible(this.likeFlyView, false);
                ViewExtKt.setVisible(this.artistView, false);
                this.adsView.setVisibility(View.VISIBLE);
                MediaFormatter formatter = MediaFormatter.INSTANCE;
                formatter.setExplicitIcon(this.titleView, false, 2131099767);
            }
            // Tried on every bind with a track; showLikeHintIfNeeded does nothing when like is
            // hidden or the hint is no longer allowed.
            showLikeHintIfNeeded("audio:like_in_player");
            return;
        }
        setViewEnabled(this.playPauseButton, false);
        setViewEnabled(this.addButton, false);
        setViewEnabled(this.prevButton, false);
        setViewEnabled(this.nextButton, false);
        setViewEnabled(this.moreButton, false);
        this.adsView.setVisibility(View.GONE);
    }

    private void showLikeHintIfNeeded(String hintId) {
        // Posted to the container instead of run inline, so it executes on the UI thread after the
        // current bind returns.
        if (ViewExtKt.isVisible(this.likeContainer) && HintsManager.canShow(hintId)) {
            this.likeContainer.post(new ActionRunnable(this, hintId));
        }
    }

    private boolean isLikeInPlayerEnabled() {
        return FeatureManager.isEnabled(Features.Type.FEATURE_MUSIC_LIKE_IN_PLAYER);
    }

    private void setViewEnabled(View view, boolean enabled) {
        // Skips views already in the requested state and tolerates null. Disabled views are dimmed
        // to 30% opacity.
        if (view != null && view.isEnabled() != enabled) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }

    private void sendLikeRequest(int userId, long position) {
        // Without a current track no request is sent. The position is turned from milliseconds to
        // whole seconds plus one; for example 61500 ms becomes 61 + 1 = 62.
        if (this.playerModel.getCurrentTrack() != null) {
            this.disposables.add(new AudioReactionSendRequest(userId, this.playerModel.getCurrentTrack().getAudioId(), "like", TimeUnit.MILLISECONDS.toSeconds(position) + 1).toObservable().subscribe(BooleanConsumer.INSTANCE, ErrorConsumer.INSTANCE));
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Because allowProgressUpdate is false during a drag, this path seeks only on user changes
        // that are not drags, such as key presses on the focusable bar. Example: progress 90000 of
        // max 180000 gives 9000000 / 180000 = 50 percent. progress * 100 is int arithmetic, so it
        // stays exact only while progress is below about 21.4 million ms.
        if (fromUser && this.allowProgressUpdate && seekBar.getMax() != 0) {
            this.playerModel.seekToPercent((int) (((float) (seekBar.getProgress() * 100)) / ((float) seekBar.getMax())));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Freezes updates from progress binds so the thumb follows the finger.
        this.allowProgressUpdate = false;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once on release, then lets progress binds move the thumb again.
        this.playerModel.seekToPercent((int) (((float) (seekBar.getProgress() * 100)) / ((float) seekBar.getMax())));
        this.allowProgressUpdate = true;
    }

    private String formatTime(int seconds) {
        // Minutes are not capped at 59: 125 seconds gives "2:05" and 3725 seconds gives "62:05".
        // The digits follow the default locale.
        return String.format(Locale.getDefault(), "%d:%02d", new Object[]{Integer.valueOf(seconds / 60), Integer.valueOf(seconds % 60)});
    }

    private String formatNegativeTime(int seconds) {
        // Same layout as formatTime with a leading minus, used for the remaining-time label.
        return String.format(Locale.getDefault(), "-%d:%02d", new Object[]{Integer.valueOf(seconds / 60), Integer.valueOf(seconds % 60)});
    }

    /**
     * Whole seconds, truncated: 62999 ms gives 62.
     */
    private int getElapsedSeconds(@Nullable TrackInfo trackInfo) {
        int position;
        if (trackInfo == null) {
            position = 0;
        } else {
            position = (int) trackInfo.getPositionMs();
        }
        return position / 1000;
    }

    /**
     * Each value is truncated to seconds before subtracting: duration 10900 ms and position 900 ms
     * give 10 - 0 = 10. The result can be negative when the position passes the duration, and it
     * is 0 for a null track.
     */
    private int getRemainingSeconds(@Nullable TrackInfo trackInfo) {
        int duration;
        int position = 0;
        if (trackInfo == null) {
            duration = 0;
        } else {
            duration = (int) trackInfo.getDurationMs();
        }
        if (trackInfo != null) {
            position = (int) trackInfo.getPositionMs();
        }
        return (duration / 1000) - (position / 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Dismissable dismissable = this.activeHint;
        if (dismissable != null) {
            dismissable.dismiss();
        }
    }
}
