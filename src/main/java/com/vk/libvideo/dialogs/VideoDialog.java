/*
 * Shows a video in a fullscreen, swipe-to-dismiss animated dialog that takes over playback from an
 * existing VideoAutoPlay. The constructor takes views from the swipe layout and wires them to a
 * file controller (like, add, share, subscribe), a modal menu controller, an orientation listener
 * and an activity lifecycle handler. onShow attaches the player to the dialog's video view, and
 * onDismissFinished undoes that wiring. Rotation and configuration changes go through
 * onOrientationChanged, which can close the dialog when the device turns back to portrait. Toolbar
 * and menu actions arrive as int ids in onActionSelected and are routed to the controllers or to
 * handlePlayerAction, with resumed, startTime and wasPlayingBeforePause shared between lifecycle
 * callbacks, delayed runnables and session callbacks.
 */
package com.vk.libvideo.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vk.bridges.AudioBridge;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.util.ThreadUtils;
import com.vk.core.utils.OrientationListener;
import com.vk.core.widget.LifecycleHandler;
import com.vk.core.widget.LifecycleListener;
import com.vk.dto.common.VideoFile;
import com.vk.libvideo.R;
import com.vk.libvideo.VideoFileController;
import com.vk.libvideo.VideoTracker;
import com.vk.libvideo.VideoTracker.PlayerType;
import com.vk.libvideo.ad.AdsDataProvider;
import com.vk.libvideo.autoplay.VideoAutoPlay;
import com.vk.libvideo.b0.VideoSessionController;
import com.vk.libvideo.bottomsheet.ModalDialogsController;
import com.vk.libvideo.ui.VideoBottomPanelView;
import com.vk.libvideo.ui.VideoPlayerAdsPanel;
import com.vk.libvideo.ui.VideoToolbarView;
import com.vk.libvideo.ui.VideoView;
import com.vk.libvideo.ui.VideoViewCallback;
import com.vk.media.player.ExoPlayerBase;
import com.vk.media.player.PlayerTypes;
import com.vk.media.player.k.PlayerUtils;
import com.vk.media.player.video.MatrixProvider;
import com.vk.media.player.video.VideoResizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static com.vk.libvideo.VideoTracker.FullscreenTransition.SCREEN_ROTATION;
import static com.vk.libvideo.VideoTracker.FullscreenTransition.TAP;
import static com.vk.libvideo.ui.layout.AbstractSwipeLayout.InsetStrategy.APPLY_LEFT_RIGHT_BOTTOM;
import static com.vk.libvideo.ui.layout.AbstractSwipeLayout.InsetStrategy.APPLY_LEFT_RIGHT_BOTTOM_IF_TABLET_LANDSCAPE;
import static com.vk.libvideo.ui.layout.AbstractSwipeLayout.InsetStrategy.IGNORE;
import static com.vk.libvideo.ui.layout.AbstractSwipeLayout.InsetStrategy.PROVIDE_INSETS_TO_CHILD;

/**
 * Acts as the callback for its own video view, file controller, session controller and modal
 * menus, so most of those components call back into the methods below.
 */
public class VideoDialog extends AnimationDialog implements VideoViewCallback,
                                                            VideoFileController.VideoFileListener,
                                                            VideoSessionController.SessionCallback,
                                                            ModalDialogsController.ActionListener {

    @NonNull private final VideoAutoPlay autoPlay;
    @Nullable private final AdsDataProvider adsProvider;
    @NonNull private final VideoView videoView;
    @NonNull private final OrientationListener orientationListener;
    @NonNull private final VideoBottomPanelView bottomPanel;
    @NonNull private final VideoFileController fileController;
    @NonNull private final VideoToolbarView toolbar;
    /**
     * Held weakly so the dialog does not keep the activity alive; lifecycle events are compared
     * against it to ignore other activities.
     */
    @NonNull private final WeakReference<Activity> activityRef;
    @NonNull private final LifecycleHandler lifecycleHandler;
    /**
     * Built during field initialisation with this dialog as its callback; the constructor body
     * then gives it the tracker and the swipe layout.
     */
    @NonNull private final VideoSessionController sessionController = new VideoSessionController(this);
    @NonNull private final ModalDialogsController modalDialogsController;

    /**
     * Opens from an inline player: openFullscreen is false, the video cover is used, the primary
     * dialog is hidden and a new OrientationListener is created for the activity.
     */
    public VideoDialog(final @NonNull Activity activity, @NonNull VideoAutoPlay autoPlay, @Nullable AdsDataProvider adsDataProvider, @NonNull AnimationDialogCallback callback) {
        this(
                activity,
                autoPlay,
                adsDataProvider,
                callback,
                new OrientationListener(activity),
                false,
                true,
                true
        );
    }

    /**
     * Opens straight into fullscreen with no ads provider, using the caller's orientation listener
     * and its choice of hiding the primary dialog.
     */
    public VideoDialog(@NonNull Activity activity,
            @NonNull VideoAutoPlay autoPlay,
            @NonNull AnimationDialogCallback callback,
            @NonNull OrientationListener orientationListener,
            boolean hidePrimaryDialog
    ) {
        this(
                activity,
                autoPlay,
                null,
                callback,
                orientationListener,
                true,
                true,
                hidePrimaryDialog
        );
    }

    private VideoDialog(final @NonNull Activity activity,
            @NonNull VideoAutoPlay autoPlay,
            @Nullable AdsDataProvider adsDataProvider,
            @NonNull AnimationDialogCallback callback,
            @NonNull OrientationListener orientationListener,
            boolean openFullscreen,
            boolean useCover,
            boolean hidePrimaryDialog) {
        super(activity, callback, openFullscreen, R.style.VideoFullScreenDialog);
        activityRef = new WeakReference<>(activity);
        // Opening time, used by onOrientationChanged to tell an early return to portrait from one
        // meant to close the dialog.
        startTime = SystemClock.elapsedRealtime();
        // Starts as resumed so orientation and video-change callbacks take effect before any
        // onActivityResumed arrives.
        resumed = true;

        this.autoPlay = autoPlay;
        this.adsProvider = adsDataProvider;

        sessionController.setTracker(autoPlay.getTracker());
        sessionController.setView(getSwipeLayout());

        VideoPlayerAdsPanel bottomAds = getSwipeLayout().findViewById(R.id.ads_panel);
        bottomPanel = getSwipeLayout().findViewById(R.id.bottom_panel);

        this.orientationListener = orientationListener;
        // Enabled here; it is disabled again on activity pause and, when not animated, in
        // onDismissFinished.
        orientationListener.enable();
        orientationListener.addCallback(orientationCallback);

        toolbar = getSwipeLayout().findViewById(R.id.toolbar);

        videoView = getSwipeLayout().findViewById(R.id.video_layout);
        videoView.setFullscreenContext(true);
        videoView.setBottomPanel(bottomPanel);
        videoView.setOrientationListener(orientationListener);
        videoView.setToolBar(toolbar);
        videoView.setViewCallback(this);
        videoView.setUseVideoCover(useCover);

        if(hasAdsProvider()) {
            videoView.setShit(adsProvider);
            videoView.setBottomAds(bottomAds);
        }

        // Video surface and cover share one fit type, so their matrices, returned as the primary
        // and secondary matrix providers below, scale the content the same way.
        videoView.getVideoView().setContentScaleType(VideoResizer.VideoFitType.FIT_ONE_DIMEN_SMART);
        videoView.getVideoCover().setContentScaleType(VideoResizer.VideoFitType.FIT_ONE_DIMEN_SMART);
        videoView.bindVideo(autoPlay.getVideoFile());

        ((ViewGroup) videoView.getRestrictionView()).setAlpha(0.0f);

        // In fullscreen mode the screen orientation follows the video's shape; otherwise the
        // controls start hidden.
        if(openFullscreen) {
            setupOrientation(activity, autoPlay);
        } else {
            videoView.setOrientationListener(orientationListener);
            videoView.setUIVisibility(false);
        }

        if(hasAdsProvider()) {
            videoView.setShit(adsProvider);
            videoView.setBottomAds(bottomAds);
        }

        // Both the video view and this dialog listen to the file controller, so a refresh reaches
        // onVideoChanged as well as the view.
        fileController = new VideoFileController(autoPlay.getVideoFile(), autoPlay.getReferrer(), autoPlay.getTrackCode());
        fileController.registerMovedReceiver(activity);
        fileController.addListener(videoView);
        fileController.addListener(this);

        modalDialogsController = new ModalDialogsController(autoPlay.getVideoFile(), autoPlay.getReferrer(), this, videoView);

        videoView.setVideoFileController(fileController);

        // The listener is removed in onDismissFinished; until then pause, resume, configuration
        // and destroy events of the activity drive the dialog.
        lifecycleHandler = LifecycleHandler.obtain(activity);
        lifecycleHandler.addListener(lifecycleListener);

        // Lays out the toolbar for the current orientation before the first configuration change
        // arrives.
        updateLandscapeMode(activity.getResources().getConfiguration());

        toolbar.setVideoActionsCallback(this);

        // Returning true for every event keeps the whole gesture on the drag view, but only
        // ACTION_UP turns into a tap on the video view.
        getSwipeLayout().findViewById(R.id.drag_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        videoView.handleTap();
                        break;
                }
                return true;
            }
        });

        getSwipeLayout().setBackgroundColor(Color.BLACK);

        // Bars and overlays are registered with an inset strategy; the toolbar's top padding is
        // set separately in onSafeInsetsChanged.
        getSwipeLayout().addBarView(toolbar, APPLY_LEFT_RIGHT_BOTTOM_IF_TABLET_LANDSCAPE);
        getSwipeLayout().addBarView(bottomAds, APPLY_LEFT_RIGHT_BOTTOM);
        getSwipeLayout().addBarView(bottomPanel, APPLY_LEFT_RIGHT_BOTTOM);
        getSwipeLayout().addOverlayView(videoView.getScrimView(), IGNORE);
        getSwipeLayout().addOverlayView(videoView.getSeekView(), APPLY_LEFT_RIGHT_BOTTOM_IF_TABLET_LANDSCAPE);
        getSwipeLayout().addOverlayView(videoView.getEndView(), IGNORE);
        getSwipeLayout().addOverlayView(videoView.getErrorView(), IGNORE);
        getSwipeLayout().addOverlayView(videoView.getActionLinkView(), APPLY_LEFT_RIGHT_BOTTOM);
        getSwipeLayout().addOverlayView(videoView.getVideoAdLayout(), PROVIDE_INSETS_TO_CHILD);
        getSwipeLayout().addOverlayView(videoView.getPlayButton(), IGNORE);
        getSwipeLayout().addOverlayView(videoView.getFastSickView(), IGNORE);
        getSwipeLayout().addOverlayView(videoView.getProgressView(), IGNORE);
        getSwipeLayout().addOverlayView(videoView.getSubtitleView(), IGNORE);

        // Tracking stays on until onDismissFinished switches it off.
        sessionController.toggleTracking(true);

        // Other audio is paused only on the inline path; onDismissFinished resumes it only when
        // the dialog is not animated.
        if(!openFullscreen) {
            AudioBridge.getInstance().pauseAudio();
        }

        // A missing owner name causes a refresh, whose result comes back through onVideoChanged.
        if(fileController.getVideo().ownerName == null) {
            fileController.refreshVideo(autoPlay);
        }
    }

    private boolean hasAdsProvider() {
        return adsProvider != null;
    }

    /**
     * Pauses the player only if it is still attached to this dialog's video view, so a player that
     * moved elsewhere keeps running when the activity pauses.
     */
    private void startOpenAnimation() {
        boolean needPlay = autoPlay.isAttachedTo(videoView.getVideoView());

        if(needPlay) {
            autoPlay.pause();
        }
    }

    /**
     * Playback restarts only if the player is active and was playing before the pause; otherwise
     * playWhenReady is cleared so it stays paused.
     */
    private void resumePlayback() {
        if(autoPlay.isActive() && wasPlayingBeforePause) {
            autoPlay.play();
        } else {
            autoPlay.setPlayWhenReady(false);
        }
    }

    private final OrientationListener.Callback orientationCallback = new OrientationListener.Callback() {
        @Override
        public void onRotationChanged(int rotation) {
            onOrientationChanged(rotation, true);
        }
    };

    /**
     * byUser is true for sensor rotations and false for configuration changes. The first branch
     * cancels any pending close and may close on portrait; the second only records a transition
     * for a user rotation while the dialog is not animated and rotation is locked.
     */
    private void onOrientationChanged(int orientation, boolean byUser) {
        if(resumed && isAnimated() && orientationListener.isRotationAllowed() && !modalDialogsController.hasActiveCallbacks()) {
            ThreadUtils.removeCallbacks(dismissRunnable);
            // Turning back to portrait closes the fullscreen dialog, but not right after it was opened
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                // For example, turning to portrait 400 ms after opening fails the 1000 ms check,
                // so dismissRunnable is posted for 1000 ms later; any later call removes it first.
                if(SystemClock.elapsedRealtime() - startTime >= START_CLOSE_DELAY_MS) {
                    orientationListener.restoreOrientation();
                    closeDialog(true);
                } else {
                    ThreadUtils.postDelayed(dismissRunnable, START_CLOSE_DELAY_MS);
                }
            }
        } else if(byUser && resumed && !isAnimated() && !orientationListener.isRotationAllowed() && !modalDialogsController.hasActiveCallbacks()) {
            trackFullscreenTransition(true);
        }
    }

    /**
     * Chooses landscape or portrait from the video's shape, using the decoded size when a player
     * exists and the VideoFile's stored size otherwise.
     */
    private void setupOrientation(@NonNull Activity activity, @NonNull VideoAutoPlay autoPlay) {
        ExoPlayerBase player = autoPlay.getPlayer();

        if(player == null) {
            VideoFile video = autoPlay.getVideoFile();
            int width = video.width;
            int height = video.height;

            // A zero width or height counts as unknown and gives portrait; for example 1920x1080
            // gives landscape, while 0x1080 and 1080x1080 give portrait.
            boolean horizontal = width * height != 0 && width > height;

            if(horizontal) {
                orientationListener.enterLandscape();
                // Landscape turns off interaction, while the portrait path also asks the activity
                // for the listener's orientation.
                setInteractive(false);
            } else {
                orientationListener.enterPortrait();
                activity.setRequestedOrientation(orientationListener.getOrientation());
            }
        } else {
            PlayerUtils.VideoSize size = player.getVideoSize();
            // Equal width and height fall to portrait, the same as in the no-player branch.
            if(size.getWidth() > size.getHeight()) {
                orientationListener.enterLandscape();
                setInteractive(false);
            } else {
                orientationListener.enterPortrait();
                activity.setRequestedOrientation(orientationListener.getOrientation());
            }
        }
    }

    @Override
    public boolean canSwipe() {
        // Swiping is blocked while the fast seek view is seeking, even if the base dialog would
        // allow it.
        return !videoView.getFastSickView().isSeekActive() && super.canSwipe();
    }

    @NonNull
    @Override
    protected List<View> getAnimatedViews() {
        List<View> list = new ArrayList<>();
        list.add(videoView.getRestrictionView());
        return list;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        // In the non-animated case the session is made visible here rather than waiting for
        // notifyDialogShown.
        if(!isAnimated()) {
            sessionController.updateVisibility(true, false);
        }
    }

    /**
     * Also reached from onActivityDestroyed, so it runs both after a dismissal and when the
     * activity is destroyed.
     */
    @Override
    public void onDismissFinished() {
        lifecycleHandler.removeListener(lifecycleListener);
        videoView.cancelHideUi();

        // Audio, orientation and the listener are restored only in the non-animated case.
        if (!isAnimated()) {
            AudioBridge.getInstance().resumeAudio();
            orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            orientationListener.disable();
        }

        sessionController.toggleTracking(false);
        orientationListener.removeCallback(orientationCallback);
        fileController.release(getContext());
        // Speed and looping go back to 1x and off because the player is taken from autoPlay and
        // outlives this dialog.
        ExoPlayerBase player = autoPlay.getPlayer();
        if (player != null) {
            player.setSpeed(1f);
            player.setLooping(false);
        }

        // The player is detached from the dialog's surface before it is paused, and the base class
        // finishes last.
        autoPlay.detach(videoView.getVideoView());
        autoPlay.pause();
        super.onDismissFinished();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The player is attached to the dialog's surface before the base class handles the show.
        autoPlay.attach("VideoDialog", videoView.getVideoView(), videoView.getVideoConfig());
        super.onShow(dialog);
    }

    @Override
    public void notifyDialogShown() {
        super.notifyDialogShown();
        sessionController.updateVisibility(false, true);
    }

    /**
     * Despite the name, this only refreshes the toolbar after TOOLBAR_UPDATE_DELAY, and only if
     * the dialog is still resumed at that point.
     */
    public void startShowAnimation() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(resumed) {
                    updateLandscapeMode(getContext().getResources().getConfiguration());
                }
            }
        }, TOOLBAR_UPDATE_DELAY);
    }

    @Override
    protected MatrixProvider getPrimaryMatrixProvider() {
        return videoView.getVideoCover();
    }

    private final LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Activity destruction runs the same teardown as a finished dismiss.
            onDismissFinished();
        }

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            // Passing byUser as false means a configuration change can only take the closing
            // branch of onOrientationChanged, never the tracking-only one.
            onOrientationChanged(newConfig.orientation, false);
            videoView.updateConfiguration(newConfig);
            updateLandscapeMode(newConfig);
            applyConfiguration(newConfig);
            startShowAnimation();
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            // Events from any other activity are ignored.
            if(activityRef.get() != activity) return;
            resumed = false;
            orientationListener.disable();
            videoView.pause();
            // Pauses the player if this dialog owns it and gives audio focus back to other audio.
            startOpenAnimation();
            AudioBridge.getInstance().resumeAudio();
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            if(activityRef.get() != activity) return;
            // resumed is set only after 100 ms, so orientation events and video changes in that
            // window are ignored; the saved playing flag is consumed and then cleared.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumed = true;
                    videoView.resume(wasPlayingBeforePause);
                    resumePlayback();
                    wasPlayingBeforePause = false;
                }
            }, 100);
            startShowAnimation();
            AudioBridge.getInstance().pauseAudio();
            orientationListener.enable();
        }
    };

    @Override
    protected void onSafeInsetsChanged(Rect insets) {
        // Only the top inset is applied to the toolbar here; the sides and bottom follow the
        // strategy given to addBarView.
        toolbar.setPadding(0, insets.top, 0, 0);
    }

    @Override
    protected MatrixProvider getSecondaryMatrixProvider() {
        return videoView.getVideoView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fullscreen;
    }

    @Override
    public void onActionSelected(final int action) {
        // Actions need an AppCompatActivity to show sheets; without one, every action is dropped.
        final AppCompatActivity activity = (AppCompatActivity) ContextExtensionsKt.toActivity(getContext());
        if(activity == null) return;

        // Restarts the controls' hide timer before any menu or action runs.
        showControls();
        // The menus act on the video as the file controller holds it now (a refresh swaps in a new copy).
        modalDialogsController.setVideoFile(fileController.getVideo());

        // Values in (-100, 0] select a subtitle track
        if (action <= 0 && action > -100) {
            handlePlayerAction(activity, action);
        } else if(action == R.id.video_action_link_view) {
            modalDialogsController.showLinkSheet(activity);
        } else if (action == R.id.more) {
            modalDialogsController.showMainDialog(activity);
        } else if (action == R.id.like) {
            fileController.toggleLike(getContext());
        } else if (action == R.id.share) {
            // The playing state is saved before sharing so that resumePlayback can continue
            // playback afterwards.
            rememberPlaybackState();
            fileController.share(getContext());
        } else if (action == R.id.video_album_add) {
            modalDialogsController.showShareSheet(activity);
        } else if (action == R.id.add) {
            // An already added video opens the remove menu instead of adding it again.
            if(fileController.getVideo().added){
                modalDialogsController.showRemoveMenu(activity);
            } else {
                fileController.addVideo(getContext());
            }
        } else if (action == R.id.remove) {
            fileController.deleteVideo(getContext(), 0, null);
        } else if (action == R.id.subscribe) {
            if(fileController.getVideo().isSubscribed())
                fileController.unsubscribe(activity);
            else
                fileController.subscribe(activity);
            videoView.hideUiDelayed();
        } else if (action == R.id.video_copy_link) {
            fileController.copyLink(getContext());
        } else if (action == R.id.video_open_in_browser) {
            fileController.openInBrowser(activity);
            videoView.setPausedBeforeMenu(true);
        } else if (action == R.id.video_report) {
            modalDialogsController.shareVideo(activity);
        } else if (action == R.id.video_toggle_fave) {
            fileController.playVideo(activity);
        } else if(action == R.id.title || action == R.id.subtitle || action == R.id.user_photo){
            if(hasAdsProvider()){
                fileController.loadAds(activity, adsProvider);
            } else {
                fileController.openAuthor(activity);
            }
        } else if(action == R.id.video_cancel_hide_ui){
            videoView.cancelHideUi();
        } else if(action == R.id.video_hide_ui_delayed){
            videoView.hideUiDelayed();
        } else if(action == R.id.cancel){
            // Cancel re-enables swiping, restores the orientation only when animated, and records
            // the close as a tap.
            setSwipeEnabled(true);
            if (isAnimated()) {
                orientationListener.restoreOrientation();
            }
            closeDialog(false);
        } else {
            // Any id not matched above, such as settings, quality or speed ids, is handled by the
            // player.
            handlePlayerAction(activity, action);
        }
    }

    /**
     * Does nothing when autoPlay has no player, so menus that need player state never open without
     * one.
     */
    private void handlePlayerAction(AppCompatActivity activity, int action) {
        ExoPlayerBase player = autoPlay.getPlayer();
        if(player == null) return;

        if (action <= 0 && action > -100) {
            // Negates the action to get the subtitle index, for example 0 gives 0 and -99 gives
            // 99; -100 is outside the range.
            player.selectSubtitle(action * -1);
        } else if (action == R.id.video_subtitles_off) {
            player.selectSubtitle(-1);
        } else if (action == R.id.video_settings) {
            // A quality menu is offered only with more than one choice, counting the player's
            // qualities for live video and the controller's action ids otherwise.
            boolean hasQuality = fileController.getVideo().isLive() ?
                    player.getQualities().size() > 1 :
                    fileController.getActionIds().size() > 1;

            modalDialogsController.showSettingsMenu(
                    activity,
                    autoPlay.getQuality(),
                    hasQuality,
                    player.getSelectedSubtitle(),
                    player.getSubtitles().size() > 0,
                    PlayerTypes.speedToResId(player)
            );
        } else if (action == R.id.video_subtitles) {
            modalDialogsController.showSubtitlesMenu(
                    activity,
                    player.getSelectedSubtitle(),
                    player.getSubtitles()
            );
        } else if (action == R.id.video_quality) {
            // Live video offers the player's qualities; other video offers the controller's action
            // ids.
            List actions = fileController
                    .getVideo().isLive() ? player.getQualities() : fileController.getActionIds();

            modalDialogsController.showQualityMenu(
                    activity,
                    autoPlay.getQuality(),
                    actions
            );
        } else if (action == R.id.video_playback_speed) {
            modalDialogsController.showSpeedMenu(
                    activity,
                    player.getSpeed()
            );
        } else {
            // A result of 0 means the id is not a speed, so it goes to the video view; any other
            // result sets the playback speed.
            float speed = PlayerTypes.resIdToSpeed(action);
            if(speed == 0f){
                videoView.handleAction(action);
            } else{
                autoPlay.setSpeed(speed);
            }
        }
    }

    // Dialog stuff

    private boolean resumed;
    /**
     * Set once in the constructor and compared against START_CLOSE_DELAY_MS.
     */
    private long startTime;
    /**
     * Set by rememberPlaybackState and setStarted, read by the resume runnable, and cleared once
     * that runnable has used it.
     */
    private boolean wasPlayingBeforePause;

    /**
     * Length of the early window after opening in which a portrait turn only schedules the close.
     */
    private static final int START_CLOSE_DELAY_MS = 1000;
    /**
     * Delay before the toolbar is refreshed after a resume or configuration change.
     */
    private static final int TOOLBAR_UPDATE_DELAY = 100;

    /**
     * Kept as one instance so onOrientationChanged can remove a pending close before deciding
     * again.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            closeDialog(true);
        }
    };

    /**
     * The transition is recorded before dismissal; byRotation selects SCREEN_ROTATION, otherwise
     * TAP.
     */
    private void closeDialog(boolean byRotation){
        trackFullscreenTransition(byRotation);
        dismiss();
    }

    private void updateLandscapeMode(Configuration config) {
        // Any orientation other than landscape, including undefined, lays the toolbar out as
        // portrait.
        toolbar.update(adsProvider, fileController, config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onVideoChanged(@NonNull VideoFile video){
        // Changes that arrive while paused are not applied here.
        if(resumed) {
            updateLandscapeMode(getContext().getResources().getConfiguration());
            bottomPanel.setVideo(video);
        }
    }

    // Video dialog callback

    @Override
    public @NonNull PlayerType getPlayerType() {
        return PlayerType.FULLSCREEN;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        sessionController.updateVisibility(visible, true);
    }

    @Override
    public float getVolume() {
        return autoPlay.getVolume();
    }

    @Override
    public void setVolume(float volume) {
        // Volume changes are ignored while the dialog is animated.
        if(!isAnimated()) {
            autoPlay.setVolume(volume);
        }
    }

    @Override
    public void setQuality(int action) {
        autoPlay.setQuality(action);
    }

    @Override
    public void onTapped() {
    }

    @Override
    public void setUiVisible(boolean visible) {
        // Shows or hides the video view's controls as the caller asks.
        videoView.setUIVisibility(visible);
    }

    /** The system bars follow the controls. */
    @Override
    public void onDecorVisibilityChanged(boolean visible) {
        // The second argument is false here, unlike onVisibilityChanged, which passes true.
        sessionController.updateVisibility(visible, false);
    }

    @Override
    public void cancel() {
        // Closing through cancel is recorded as a tap, not a rotation.
        closeDialog(false);
    }

    @Override
    public boolean isDragging() {
        return false;
    }

    @Override
    public void rememberPlaybackState() {
        // Saves whether autoPlay is playing so that resumePlayback can decide later.
        wasPlayingBeforePause = autoPlay.isPlaying();
    }

    public void trackFullscreenTransition(boolean byRotation) {
        // Nothing is recorded when the session controller has no tracker.
        if (sessionController.getTracker() != null) {
            sessionController.getTracker().onFullscreenTransition(byRotation ? SCREEN_ROTATION : TAP);
        }
    }

    @Override
    public boolean isSeeking() {
        return false;
    }

    @Override
    public boolean isControlsVisible() {
        // Reports whether the video view's controls are currently shown.
        return videoView.isUiVisible();
    }

    @Override
    public void showControls() {
        // Calls hideUiDelayed, the same call made after a swipe ends or a subscribe action.
        videoView.hideUiDelayed();
    }

    @Override
    public void onSwipeStarted(boolean vertical) {
        // Keeps the controls from hiding while the user swipes the dialog.
        videoView.cancelHideUi();
        videoView.setSwipingNow(true);
    }

    @Override
    public boolean isViewAttached() {
        return videoView.isAttachedToWindow();
    }

    @Override
    public void onSwipeFinished() {
        // Restarts the hide timer and clears the swiping flag set when the swipe started.
        videoView.hideUiDelayed();
        videoView.setSwipingNow(false);
    }

    @NonNull
    @Override
    protected View createContentView() {
        // The content view is the video view found in the layout, not a newly inflated view.
        return videoView;
    }

    @Override
    public boolean canRotate() {
        return true;
    }

    // Session callback: the system bars came back while the video was paused

    @Override
    public boolean isPaused() {
        // Reports autoPlay's own paused state.
        return autoPlay.isPaused();
    }

    @Override
    public boolean isActive() {
        return autoPlay.isActive();
    }

    @Override
    public void setStarted(boolean started) {
        // Writes the same flag that rememberPlaybackState sets, so the resume runnable uses
        // whichever ran last.
        wasPlayingBeforePause = started;
    }

    @Override
    public void play() {
        // Starts playback through autoPlay directly, without checking wasPlayingBeforePause.
        autoPlay.play();
    }
}
