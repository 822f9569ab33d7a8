/*
 * Shows a live stream full screen inside a swipe container and ties it to the host activity's
 * lifecycle. The constructor sets up everything: window flags, keyboard layout listeners, an
 * orientation listener, an activity lifecycle listener, and a LiveSwipePresenter started with the
 * initial owner. Activity pause and resume toggle keep-screen-on, the keyboard helper and the
 * pausing of other audio. Activity stop pauses the stream, and a later start reconnects it.
 * onDismissFinished removes what the constructor registered.
 */
package com.vk.libvideo.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vk.bridges.AudioBridge;
import com.vk.bridges.NetworkBridge;
import com.vk.core.util.OsUtil;
import com.vk.core.util.Screen;
import com.vk.core.utils.OrientationListener;
import com.vk.core.widget.LifecycleHandler;
import com.vk.core.widget.LifecycleListener;
import com.vk.dto.common.VideoFile;
import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.R;
import com.vk.libvideo.a0.KeyboardControllerHelper;
import com.vk.libvideo.a0.LiveAnimationController;
import com.vk.libvideo.a0.LiveCloseProvider;
import com.vk.libvideo.live.base.FullscreenKeyboardHelper;
import com.vk.libvideo.live.views.live.LiveView;
import com.vk.libvideo.live.views.liveswipe.LiveSwipePresenter;
import com.vk.libvideo.live.views.liveswipe.LiveSwipeView;
import com.vk.media.player.video.view.PreviewImageView;
import com.vk.media.player.video.view.VideoTextureView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoDialog extends AnimationDialog implements LiveCloseProvider, LiveAnimationController {

    /**
     * Added to the decor view in the constructor and removed in onDismissFinished.
     */
    @NonNull
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    @NonNull
    private final OrientationListener orientationListener;
    private final LifecycleHandler lifecycleHandler;
    private VideoOwner videoOwner;
    private FrameLayout rootView;
    private FullscreenKeyboardHelper keyboardHelper;
    private boolean animationStarted = false;
    /**
     * Set when the host activity stops; onActivityStarted reconnects only when this is true.
     */
    private boolean wasStopped;
    /**
     * Set by closeStream so that restoreLiveView leaves swipe locked and fading off once a close
     * has begun.
     */
    private boolean closing;
    private LiveSwipeView swipeView;
    private final LifecycleListener lifecycleListener;
    /**
     * Disposed and cleared in onDismissFinished when non-null.
     */
    private Disposable disposable;

    public LiveVideoDialog(@NonNull Activity activity, @Nullable String contentType, @Nullable String initialStreamType, @NonNull VideoFile videoFile, @NonNull AnimationDialogCallback animationDialogCallback, boolean autoStart, boolean recommendedEnabled) {
        super(activity, animationDialogCallback, false, R.style.LiveVideoFullScreenDialog);
        // Forwards host activity lifecycle events to the stream, the window listeners and the
        // shared audio state.
        this.lifecycleListener = new LifecycleListener() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration configuration) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity hostActivity) {
                LiveVideoDialog.this.swipeView.pause();
                LiveVideoDialog.this.wasStopped = true;
            }

            @Override
            public void onActivityStarted(@NonNull Activity hostActivity) {
                // Reconnects only after a real stop and only when the network is connected. A
                // start with no earlier stop does nothing.
                if (LiveVideoDialog.this.wasStopped && NetworkBridge.getInstance().isConnected()) {
                    LiveVideoDialog.this.swipeView.reconnect();
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity hostActivity) {
                // While paused, the dialog stops reacting to layout changes, lets the screen sleep
                // and lets other audio resume. onActivityResumed reverses each of these steps.
                LiveVideoDialog.this.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(LiveVideoDialog.this.keyboardHelper);
                if (LiveVideoDialog.this.rootView != null) {
                    LiveVideoDialog.this.rootView.setKeepScreenOn(false);
                }
                AudioBridge.getInstance().resumeAudio();
            }

            @Override
            public void onActivityResumed(@NonNull Activity hostActivity) {
                LiveVideoDialog.this.getSwipeLayout().setBackgroundAlpha(255);
                // If the host window is missing or detached, the dialog tears itself down instead
                // of reapplying its state.
                if (hostActivity.getWindow() == null || hostActivity.getWindow().getDecorView() == null || !hostActivity.getWindow().getDecorView().isAttachedToWindow()) {
                    LiveVideoDialog.this.onDismissFinished();
                } else if (LiveVideoDialog.this.isShowing()) {
                    LiveVideoDialog.this.applyFullscreenFlags(hostActivity);
                    LiveVideoDialog.this.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(LiveVideoDialog.this.keyboardHelper);
                    if (LiveVideoDialog.this.rootView != null) {
                        LiveVideoDialog.this.rootView.setKeepScreenOn(true);
                    }
                    AudioBridge.getInstance().pauseAudio();
                }
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity hostActivity) {
                LiveVideoDialog.this.onDismissFinished();
            }
        };
        this.keyboardHelper = new FullscreenKeyboardHelper(activity, getWindow(), (ViewGroup) getWindow().getDecorView());
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(1280);
            window.setWindowAnimations(0);
        }
        FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().getRootView();
        this.rootView = frameLayout;
        frameLayout.setKeepScreenOn(true);
        if (OsUtil.isAtLeastP()) {
            // Only set on Android P and later, where this window attribute exists.
            getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
        }
        getSwipeLayout().setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        this.keyboardLayoutListener = KeyboardControllerHelper.keyboardLayoutListener(activity, getWindow());
        OrientationListener orientationListener = new OrientationListener(activity);
        this.orientationListener = orientationListener;
        orientationListener.enable();
        LifecycleHandler handler = LifecycleHandler.obtain(activity);
        this.lifecycleHandler = handler;
        handler.addListener(this.lifecycleListener);
        // The IDs are read before the stream URL check. A file with an empty streamUrl is
        // therefore dropped, but its video and owner IDs still reach VideoOwner; a null file gives
        // IDs of 0.
        int videoId = videoFile != null ? videoFile.videoId : 0;
        int ownerId = videoFile != null ? videoFile.ownerId : 0;
        if (videoFile != null && TextUtils.isEmpty(videoFile.streamUrl)) {
            videoFile = null;
        }
        this.videoOwner = new VideoOwner(videoFile, videoId, ownerId);
        this.swipeView = (LiveSwipeView) getSwipeLayout().findViewById(R.id.drag_view);
        this.swipeView.setWindow(getWindow());
        this.swipeView.setLiveAnimationController(this);
        // Swipe tuning: zero touch slop, a 42 dp slop before a drag starts, and a very large
        // minimum velocity.
        getSwipeLayout().setTouchSlop(0);
        getSwipeLayout().setDragStartTouchSlop(Screen.dp(42.0f));
        getSwipeLayout().setMinVelocity(100000.0f);
        // The presenter is built on the current owner's id and fully configured, including close
        // provider and lifecycle handler, before start() runs.
        LiveSwipePresenter liveSwipePresenter = new LiveSwipePresenter(this.swipeView, this.videoOwner.id);
        liveSwipePresenter.setCloseProvider(this);
        liveSwipePresenter.setAutoStart(autoStart);
        liveSwipePresenter.setRecommendedEnabled(recommendedEnabled);
        liveSwipePresenter.setContentType(contentType);
        liveSwipePresenter.setInitialStreamType(initialStreamType);
        liveSwipePresenter.setLifecycleHandler(this.lifecycleHandler);
        this.swipeView.setPresenter(liveSwipePresenter);
        liveSwipePresenter.setInitialOwner(this.videoOwner);
        liveSwipePresenter.setStartTime(130L);
        liveSwipePresenter.start();
        // Full-screen flags are applied and both layout listeners added here; the listeners are
        // removed again in onDismissFinished.
        applyFullscreenFlags(activity);
        ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this.keyboardHelper);
        viewTreeObserver.addOnGlobalLayoutListener(this.keyboardLayoutListener);
        // Not cancelable, so the back key reaches the key listener below instead of closing the
        // dialog directly.
        setCancelable(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is handled, so each key press is acted on once and not again on
                // release.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back goes to the swipe view first. Only if it is not consumed there is swipe
                    // locked, fading turned off and the dialog dismissed. The key counts as
                    // handled either way.
                    if (!LiveVideoDialog.this.swipeView.onBackPressed()) {
                        LiveVideoDialog.this.swipeView.lockSwipe();
                        LiveVideoDialog.this.swipeView.getCurrentLiveView().setVisibilityFaded(false);
                        LiveVideoDialog.this.dismiss();
                    }
                    return true;
                } else if (keyCode != KeyEvent.KEYCODE_MENU) {
                    return false;
                } else {
                    // Menu opens the menu for the initial owner's id; other keys fall through
                    // unhandled.
                    LiveVideoDialog.this.swipeView.openMenu(LiveVideoDialog.this.videoOwner.id);
                    return true;
                }
            }
        });
        // Other audio stays paused while the live dialog is up; onDismissFinished and
        // onActivityPaused resume it.
        AudioBridge.getInstance().pauseAudio();
    }

    /**
     * Sets the full-screen window flag unless the activity is finishing or destroyed or the window
     * is missing. On Android N and later, the flag is also left untouched while the activity is in
     * multi-window mode.
     */
    private void applyFullscreenFlags(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (getWindow() == null || getWindow().getDecorView() == null) {
            return;
        }
        if (!OsUtil.isAtLeastN()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (activity.isInMultiWindowMode()) {
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected List<View> getAnimatedViews() {
        ArrayList<View> arrayList = new ArrayList<>();
        arrayList.add(this.swipeView.getCurrentLiveView().getRestrictionView());
        return arrayList;
    }

    /**
     * Sends the alpha to the current player controller, and does nothing when the live view,
     * presenter or controller is null.
     */
    public void setDragAlpha(float alpha) {
        LiveView currentLiveView = this.swipeView.getCurrentLiveView();
        if (currentLiveView != null && currentLiveView.getPresenter() != null && currentLiveView.getPresenter().getPlayerController() != null) {
            currentLiveView.getPresenter().getPlayerController().setAlpha(alpha);
        }
    }

    @Override
    public void closeStream() {
        // closing is set before dismiss so that any later restoreLiveView leaves the view locked
        // and unfaded.
        this.closing = true;
        dismiss();
        LiveView currentLiveView = this.swipeView.getCurrentLiveView();
        this.swipeView.lockSwipe();
        currentLiveView.setVisibilityFaded(false);
    }

    @Override
    public void dismissLive() {
    }

    /**
     * Returns 1, fully opaque, when there is no live view, presenter or controller to read from.
     */
    public float getDragAlpha() {
        LiveView currentLiveView = this.swipeView.getCurrentLiveView();
        if (currentLiveView != null && currentLiveView.getPresenter() != null && currentLiveView.getPresenter().getPlayerController() != null) {
            return currentLiveView.getPresenter().getPlayerController().getAlpha();
        }
        return 1.0f;
    }

    /**
     * Both matrix providers come from whichever live view is current at the time of the call: the
     * preview image first, then the texture view.
     */
    @Override
    protected PreviewImageView getPrimaryMatrixProvider() {
        return this.swipeView.getCurrentLiveView().getPreviewImageView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_video_fullscreen;
    }

    @Override
    protected VideoTextureView getSecondaryMatrixProvider() {
        return this.swipeView.getCurrentLiveView().getVideoTextureView();
    }

    public boolean isDragging() {
        return this.swipeView.isDragging();
    }

    /**
     * Reached from dismissal, from onActivityResumed when the host window is detached, and from
     * onActivityDestroyed. It disposes the subscription, unregisters the lifecycle and layout
     * listeners, disables orientation tracking, stops and releases the stream and resumes other
     * audio.
     */
    @Override
    public void onDismissFinished() {
        super.onDismissFinished();
        Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
            this.disposable = null;
        }
        this.lifecycleHandler.removeListener(this.lifecycleListener);
        ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserver.removeOnGlobalLayoutListener(this.keyboardHelper);
        viewTreeObserver.removeOnGlobalLayoutListener(this.keyboardLayoutListener);
        this.orientationListener.setOrientation(-1);
        this.orientationListener.disable();
        this.swipeView.stop();
        this.swipeView.release();
        AudioBridge.getInstance().resumeAudio();
    }

    @Override
    protected void onSafeInsetsChanged(Rect rect) {
        // The top safe inset becomes top padding on the drag view, so live content starts below
        // it.
        this.rootView.findViewById(R.id.drag_view).setPadding(0, rect.top, 0, 0);
    }

    @Override
    public void showCloseDialog() {
    }

    @Override
    public void startAnimation() {
        this.animationStarted = true;
    }

    @Override
    public void stopAnimation() {
        this.animationStarted = false;
    }

    /**
     * Lets the live view draw outside its bounds during the swipe and locks nested swiping;
     * restoreLiveView reverses each step.
     */
    public void onLiveSwipeBegin(boolean z) {
        LiveView currentLiveView = this.swipeView.getCurrentLiveView();
        currentLiveView.setClipToPadding(false);
        currentLiveView.setClipChildren(false);
        this.swipeView.lockSwipe();
        currentLiveView.setVisibilityFaded(false);
    }

    public void restoreLiveView() {
        // Skipped once closeStream has run, so a closing stream is not made swipeable again.
        if (!this.closing) {
            LiveView currentLiveView = this.swipeView.getCurrentLiveView();
            currentLiveView.setClipToPadding(true);
            currentLiveView.setClipChildren(true);
            this.swipeView.unlockSwipe();
            currentLiveView.setVisibilityFaded(true);
        }
    }

    public void onSwipeDismiss(View view, boolean z) {
        // A swipe dismissal closes the stream the same way the close provider does.
        closeStream();
    }

    @Override
    protected View createContentView() {
        return this.swipeView;
    }
}
