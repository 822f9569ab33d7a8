/*
 * A FrameLayout that hosts a live broadcast screen. It inflates a fixed layout of holders, fades,
 * a progress bar and a close button. On request from a presenter it builds the chat, write,
 * counter, fly, now, spectators, donation, error and end-broadcast views, puts each into a holder
 * and records it in one set. Lifecycle calls (showProgress, hideProgress, clearContent, onBack)
 * walk that set, and onBack also removes every overlay. Taps on empty space toggle the overlays
 * through onInterceptTouchEvent, onTouchEvent and handleTouchRelease, which share the stored touch
 * start point. The keyboard is handled by a layout listener added in the constructor, plus
 * optional listeners that shift the top holder and tell the chat whether the keyboard is hidden.
 */
package com.vk.libvideo.live.views.broadcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.dialogs.alert.VkAlertDialog;
import com.vk.core.dialogs.bottomsheet.DefaultContentSnapStrategy;
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet;
import com.vk.core.extensions.ViewAnimationExtKt;
import com.vk.core.util.ContextExtKt;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.util.Screen;
import com.vk.core.vc.KeyboardController;
import com.vk.libvideo.R;
import com.vk.libvideo.a0.KeyboardControllerHelper;
import com.vk.libvideo.a0.i.a.BroadcastErrorViewContract;
import com.vk.libvideo.a0.i.a.BroadcastErrorView;
import com.vk.libvideo.a0.i.b.CounterViewContract;
import com.vk.libvideo.a0.i.b.CounterView;
import com.vk.libvideo.a0.i.c.DonationViewContract;
import com.vk.libvideo.a0.i.c.DonationView;
import com.vk.libvideo.a0.i.e.EndBroadcastAlertView;
import com.vk.libvideo.a0.i.e.EndBroadcastContract;
import com.vk.libvideo.a0.i.e.EndBroadcastView;
import com.vk.libvideo.a0.i.f.FlyView;
import com.vk.libvideo.a0.i.f.LiveVideoFlyView;
import com.vk.libvideo.a0.i.g.NowContract;
import com.vk.libvideo.a0.i.g.NowView;
import com.vk.libvideo.live.base.BaseView;
import com.vk.libvideo.live.base.FullscreenKeyboardHelper;
import com.vk.libvideo.live.base.TouchHelper;
import com.vk.libvideo.live.views.chat.ChatViewContract;
import com.vk.libvideo.live.views.chat.ChatView;
import com.vk.libvideo.live.views.error.ErrorView;
import com.vk.libvideo.live.views.spectators.SpectatorsBroadcastView;
import com.vk.libvideo.live.views.spectators.SpectatorsContract;
import com.vk.libvideo.live.views.stat.StatContract;
import com.vk.libvideo.live.views.stat.StatView;
import com.vk.libvideo.live.views.write.WriteViewContract;
import com.vk.libvideo.live.views.write.WriteView;
import com.vk.navigation.BackListener;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The presenter must be set through setPresenter before back handling or the spectators and now
 * clicks run, since those paths use it without a null check.
 */
public class BroadcastView extends FrameLayout implements BroadcastViewContract, BackListener {

    /**
     * Holder for the full-size overlays; each factory inserts at index 0, so a newly created
     * overlay is drawn beneath the ones added before it.
     */
    private final FrameLayout mainHolder;
    private final ImageView closeButton;
    private final FrameLayout topLeftHolder;
    private final FrameLayout topCenterHolder;
    private final LinearLayout topHolder;
    /**
     * Revealed with a delayed fade by setCounterVisibility and hidden at once by hideProgressBar
     * or onBack.
     */
    private final MaterialProgressBar progressBar;
    private final ErrorView errorView;
    /**
     * The two fades start at alpha 0; while controls are shown their resting alphas are 0.5 for
     * the top fade and 1.0 for the bottom one.
     */
    private final View fadeUpView;
    private final View fadeBottomView;
    /**
     * After its fade-out, dismissEndAlert removes this view from this layout and sets the field to
     * null.
     */
    private EndBroadcastAlertView endBroadcastAlertView;
    /**
     * Each overlay field holds the instance most recently built by its factory; calling a factory
     * again replaces the field, but the older instance stays in its holder and in attachedViews
     * until onBack.
     */
    private WriteView writeView;
    private CounterView counterView;
    private LiveVideoFlyView flyView;
    private NowView nowView;
    private ChatView chatView;
    private DonationView donationView;
    private SpectatorsBroadcastView spectatorsView;
    private EndBroadcastView endBroadcastView;
    private BroadcastErrorView broadcastErrorView;
    private Activity activity;
    /**
     * Added in the constructor and in showProgress, removed in hideProgress and clearContent.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Stays null until setupFullscreenKeyboard runs.
     */
    private FullscreenKeyboardHelper fullscreenKeyboardHelper;

    private BroadcastContract presenter;
    /**
     * Copied into the chat, write and counter views only when they are created, so set it through
     * setCadreBottomOffset before calling those factories.
     */
    private int cadreBottomOffset = 0;

    /**
     * Tracks whether the overlays are currently faded in; toggleControls flips it and onBack
     * forces it back to true.
     */
    private boolean controlsVisible = true;
    /**
     * Set to true by hideProgress; after that, onSizeChanged no longer touches the write view.
     */
    private boolean detached;
    /**
     * Every overlay built by a factory except the stat view, so lifecycle calls can fan out to
     * them; as a set, it holds each instance once and has no fixed order.
     */
    private Set<BaseView> attachedViews = new HashSet<>();
    /**
     * Starts true, so the first ACTION_UP that reaches onTouchEvent only resets it and does not
     * toggle the controls.
     */
    private boolean touchConsumed = true;

    /**
     * Passed to the counter view when getCounterView builds it.
     */
    float cancelPosition = 0f;
    /**
     * Raw screen coordinates of the gesture start; a value of 0 means "no start recorded", which
     * ACTION_MOVE uses to pick up a gesture whose down event was not seen.
     */
    float touchDownY = 0;
    float touchDownX = 0;
    /**
     * Maximum raw distance on each axis for a release to count as a tap in handleTouchRelease.
     */
    float touchSlop = Screen.dp(20.0f);

    public BroadcastView(@NonNull Context context) {
        this(context, null);
    }

    public BroadcastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BroadcastView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated with this view as its root, so the looked-up holders are children
        // of this FrameLayout.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = mInflater.inflate(R.layout.live_broadcast, this, true);

        // Keeps the display awake while this view is attached to a window.
        setKeepScreenOn(true);

        mainHolder = rootView.findViewById(R.id.broadcast_main_holder);
        closeButton = rootView.findViewById(R.id.broadcast_close);
        topLeftHolder = rootView.findViewById(R.id.broadcast_top_holder_left);
        topCenterHolder = rootView.findViewById(R.id.broadcast_top_holder_center);
        topHolder = rootView.findViewById(R.id.broadcast_top_holder);
        progressBar = rootView.findViewById(R.id.broadcast_progress);
        errorView = rootView.findViewById(R.id.broadcast_error);
        fadeUpView = rootView.findViewById(R.id.broadcast_fade_up);
        fadeBottomView = rootView.findViewById(R.id.broadcast_fade_bottom);

        // Both fades start invisible; animateOverlays, setNowVisibility and onBack raise them
        // later.
        fadeUpView.setAlpha(0.f);
        fadeBottomView.setAlpha(0.f);

        // The close button stays hidden until hideAll fades it in.
        closeButton.setVisibility(GONE);
        setClipToPadding(false);
        // Disabling clipping lets child views draw outside this view's bounds.
        setClipChildren(false);

        // The close button takes the same path as the back key.
        closeButton.setOnClickListener(v -> handleBackPressed());

        // The context must resolve to an Activity, because its window is used on the next lines
        // and by every keyboard and lifecycle method.
        activity = ContextExtensionsKt.toActivity(getContext());

        keyboardLayoutListener = KeyboardControllerHelper.keyboardLayoutListener(activity, activity.getWindow());
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override
    public void hideKeyboard() {
        // Delegates to the static helper, using the activity found in the constructor.
        hideKeyboard(activity);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // The window token comes from the focused view; with nothing focused, the keyboard is left
        // as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it to show.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Handles a tap. While the controls are shown, the tap toggles them only when it misses every
     * child view. While they are hidden, any tap brings them back. The start point is always
     * cleared afterwards.
     */
    private void handleTouchRelease(MotionEvent event) {
        // Both axes must stay under the slop; for example, moving 10 px across and 5 px down
        // counts as a tap only when touchSlop is above 10.
        if (Math.abs(touchDownX - event.getRawX()) < touchSlop
                && Math.abs(touchDownY - event.getRawY()) < touchSlop) {

            if (controlsVisible) {
                // Taps that hit a child view are left to that child.
                if (!TouchHelper.hitTest(event.getRawX(), event.getRawY(), (ViewGroup) getParent())) {
                    toggleControls();
                }
            } else {
                toggleControls();
            }
        }

        // Zeroing marks "no start recorded", so a later ACTION_MOVE can record a fresh start.
        touchDownY = 0;
        touchDownX = 0;
    }

    /**
     * Real removing child from parent
     *
     * @param v - view
     */
    private void removeFromParent(View v) {
        ((ViewGroup) v.getParent()).removeView(v);
    }

    private void dismissEndAlert() {
        if (endBroadcastAlertView != null) {
            // Clearing the listener before cancel keeps an earlier animation's end callback from
            // firing during the cancel.
            endBroadcastAlertView.animate().setListener(null).cancel();
            endBroadcastAlertView.animate()
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The null check skips the removal when the field was already cleared
                            // before this fade ended.
                            if (endBroadcastAlertView != null && getContext() != null) {
                                removeView(endBroadcastAlertView);
                                endBroadcastAlertView = null;
                            }
                        }
                    });
        }
    }

    @Override
    public ChatViewContract getChatView(boolean animate) {
        chatView = new ChatView(getContext());
        // The offset must be set before initialize so the chat starts with it.
        chatView.setCadreBottomOffset(cadreBottomOffset);
        chatView.initialize();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        // The 64 dp bottom margin matches the write view's height, which keeps the chat above the
        // write bar.
        params.bottomMargin = Screen.dp(64.0f);
        chatView.setLayoutParams(params);

        // Index 0 puts the chat beneath the overlays already in mainHolder.
        mainHolder.addView(chatView, 0);

        if (animate) {
            chatView.setAlpha(0.0f);
            chatView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
        }

        // Registering the view lets showProgress, hideProgress, clearContent and onBack reach it.
        attachedViews.add(chatView);

        return chatView;
    }

    @Override
    public void hideProgress() {
        // Stops the presenter, forwards hideProgress to each overlay, then unregisters both layout
        // listeners from the decor view.
        detached = true;
        if (presenter != null) {
            presenter.stop();
        }

        for (BaseView view : attachedViews) {
            view.hideProgress();
        }

        // fullscreenKeyboardHelper is only ever registered by setupFullscreenKeyboard.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(fullscreenKeyboardHelper);
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
    }

    public void setCadreBottomOffset(int cadreRightOffset, int cadreBottomOffset) {
        // Both amounts are converted from density-independent values; when the incoming offset
        // exceeds their sum, only the excess is stored, so with a sum of 152 px an input of 200
        // stores 48.
        float margin = Screen.dp(64.0f);
        float offset = Screen.toPx(12);

        if (cadreBottomOffset > margin + offset) {
            this.cadreBottomOffset = (int) (cadreBottomOffset - margin - offset);
        } else if (this.cadreBottomOffset > margin) {
            this.cadreBottomOffset = (0);
        } else {
            this.cadreBottomOffset = cadreBottomOffset;
        }
    }

    public void setupFullscreenKeyboard(@Nullable View shadowInput, Boolean viewHasPadding) {

        // Builds a new helper on each call and registers it as another layout listener on the
        // decor view.
        fullscreenKeyboardHelper = new FullscreenKeyboardHelper(activity, activity.getWindow(), shadowInput);

        // The height listener is installed only when the screen allows the keyboard shift and does
        // not block it.
        if (Screen.allowsKeyboardShift(activity) && !Screen.blocksKeyboardShift(activity)) {
            fullscreenKeyboardHelper.heightChangeListener = new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer kH) {
                    if (chatView != null) {
                        // A height of 0 means the keyboard is closed, so the chat is told it is
                        // hidden.
                        chatView.setKeyboardHidden(kH == 0);
                    }

                    // Moving the top holder up by the keyboard height keeps it in step with the
                    // shifted content.
                    topHolder.setTranslationY(-kH);
                    return Unit.INSTANCE;
                }
            };
        }

        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(fullscreenKeyboardHelper);
        // The helper pads the bottom itself only when the caller's view has no padding of its own.
        fullscreenKeyboardHelper.padBottom = !viewHasPadding;
    }

    @Override
    public void showPreview(String sharingTitle, ViewGroup previewImage) {
        // The sheet needs a context converted by toSheetContext before the builder can be created.
        ModalBottomSheet.Builder modalBuilder = new ModalBottomSheet.Builder(ContextExtKt.toSheetContext(getContext()));

        modalBuilder.setTitle(sharingTitle);
        modalBuilder.setView(previewImage);

        // The default content snap strategy sizes the sheet to the preview content.
        modalBuilder.setSnapStrategy(new DefaultContentSnapStrategy());

        modalBuilder.show();
    }

    public void animateOverlays(boolean show, boolean withFade) {
        // Every overlay uses the same interpolator; durations are 500 ms with withFade and 250 ms
        // without, so toggleControls, which passes false, animates in 250 ms.
        AccelerateInterpolator interpolator = new AccelerateInterpolator();

        if (writeView != null) {
            writeView.animate()
                    .alpha(show ? 1.0f : 0.0f)
                    .setInterpolator(interpolator)
                    .setDuration(withFade ? 500 : 250)
                    .start();

            // A second animator runs at the same time as the fade and slides the write view 80 dp
            // down when hiding.
            writeView.animate()
                    .translationY(show ? 0 : Screen.dp(80.0f))
                    .setInterpolator(interpolator)
                    .setDuration(withFade ? 500 : 250)
                    .start();
        }

        if (topHolder != null) {
            topHolder.animate()
                    .alpha(show ? 1.0f : 0.0f)
                    .setInterpolator(interpolator)
                    .setDuration(withFade ? 500 : 250)
                    .start();

            // The top holder slides 80 dp up when hiding, the opposite direction from the write
            // view.
            topHolder.animate()
                    .translationY(show ? 0 : -Screen.dp(80.0f))
                    .setInterpolator(interpolator)
                    .setDuration(withFade ? 500 : 250)
                    .start();
        }

        if (flyView != null) {
            flyView.animate()
                    .alpha(show ? 1.0f : 0.0f)
                    .setInterpolator(interpolator)
                    .setDuration(withFade ? 500 : 250)
                    .start();
        }

        if (donationView != null) {
            donationView.animate()
                    .alpha(show ? 1.0f : 0.0f)
                    .setInterpolator(interpolator)
                    .setDuration(withFade ? 500 : 250)
                    .start();
        }

        if (chatView != null) {
            chatView.animate()
                    .alpha(show ? 1.0f : 0.0f)
                    .setInterpolator(interpolator)
                    .setDuration(withFade ? 500 : 250)
                    .start();
        }

        // The top fade returns to 0.5, not 1.0, matching its resting value elsewhere.
        if (fadeUpView != null) {
            fadeUpView.animate()
                    .alpha(show ? 0.5f : 0.0f)
                    .setInterpolator(interpolator)
                    .setDuration(withFade ? 500 : 250)
                    .start();
        }

        if (fadeBottomView != null) {
            fadeBottomView.animate()
                    .alpha(show ? 1.0f : 0.0f)
                    .setInterpolator(interpolator)
                    .setDuration(withFade ? 500 : 250)
                    .start();
        }
    }

    @Override
    public WriteViewContract getWriteView(boolean animate) {
        writeView = new WriteView(getContext());
        // As with the chat, the offset reaches only this newly built instance.
        writeView.setCadreBottomOffset(cadreBottomOffset);
        writeView.setWrapperForKeyboardPopup(this);

        // A fixed 64 dp bar pinned to the bottom of mainHolder.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(64.0f));
        params.gravity = Gravity.BOTTOM;
        writeView.setLayoutParams(params);

        mainHolder.addView(writeView, 0);

        if (animate) {
            writeView.setAlpha(0.0f);
            writeView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
        }

        attachedViews.add(writeView);

        // The listener is installed under the same keyboard-shift condition as in
        // setupFullscreenKeyboard.
        if (Screen.allowsKeyboardShift(activity) && !Screen.blocksKeyboardShift(activity)) {
            writeView.keyboardStateListener = new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean kH) {
                    // When the keyboard opens from the write view, the top holder moves up by its
                    // full measured height.
                    if (kH) {
                        // This relies on chatView having been built by getChatView, since it is
                        // used without a check.
                        chatView.setKeyboardHidden(false);
                        topHolder.setTranslationY(-topHolder.getMeasuredHeight());
                    } else if (KeyboardController.getInstance().isKeyboardVisible()) {
                        return Unit.INSTANCE;
                    } else {
                        chatView.setKeyboardHidden(true);
                        topHolder.setTranslationY(0);
                    }
                    return Unit.INSTANCE;
                }
            };
        }

        return writeView;
    }

    @Override
    public void hideProgressBar() {
        // Cancelling first stops a pending delayed fade-in from setCounterVisibility from raising
        // the alpha after hiding.
        progressBar.animate().cancel();
        progressBar.setVisibility(View.GONE);
        progressBar.setAlpha(0.0f);
    }

    @Override
    public FlyView getFlyView(boolean animate) {
        flyView = new LiveVideoFlyView(getContext());

        // A 150 by 400 dp column in the bottom-right corner, lifted above the write bar and
        // shifted 48 dp to the right.
        LayoutParams params = new LayoutParams(Screen.dp(150.0f), Screen.dp(400.0f));
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = Screen.dp(64.0f);
        params.rightMargin = Screen.dp(-48.0f);
        flyView.setLayoutParams(params);

        mainHolder.addView(flyView, 0);

        if (animate) {
            flyView.setAlpha(0.0f);
            flyView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
        }

        attachedViews.add(flyView);

        return flyView;
    }

    @Override
    public void onBack() {
        // Resets the screen to its initial state; every tracked overlay is stopped and detached,
        // and the set is emptied so later factory calls start fresh.
        controlsVisible = true;
        for (BaseView view : attachedViews) {
            view.hideProgress();
            // The view must still have a parent here, because removeFromParent casts and uses it
            // directly.
            removeFromParent((View) view);
        }
        attachedViews.clear();

        // Cancelling the running animation before setting values keeps an unfinished
        // animateOverlays call from overriding the reset.
        topHolder.animate().cancel();
        topHolder.setAlpha(1.0f);
        topHolder.setTranslationY(0);

        fadeUpView.animate().cancel();
        fadeUpView.setAlpha(0.5f);
        fadeUpView.setTranslationY(0);

        fadeBottomView.animate().cancel();
        fadeBottomView.setAlpha(1.0f);
        fadeBottomView.setTranslationY(0);

        // The error view and progress bar are hidden, and the close button's visibility is left
        // unchanged.
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public SpectatorsContract getSpectatorsView(boolean animate) {
        spectatorsView = new SpectatorsBroadcastView(getContext());

        // Added to the top-left holder at a fixed 56 px height, not to mainHolder.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, Screen.toPx(56.0f));
        spectatorsView.setLayoutParams(params);

        topLeftHolder.addView(spectatorsView);

        if (animate) {
            spectatorsView.setAlpha(0.0f);
            spectatorsView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
        }

        // A tap on the spectators view asks the presenter to retry.
        spectatorsView.setOnClickListener(v -> getPresenter().retry());

        attachedViews.add(spectatorsView);

        return spectatorsView;
    }

    public void confirmEndBroadcast() {

        // A confirmation dialog appears only once the presenter reports it is prepared; otherwise
        // the presenter closes immediately.
        if (presenter.isPrepared()) {
            VkAlertDialog.Builder builder = new VkAlertDialog.Builder(getContext());

            builder.setTitle(R.string.live_broadcast_end_title);
            builder.setMessage(R.string.live_broadcast_end_message);

            // Confirming fades out the end alert if one is present, then asks the presenter to
            // close.
            builder.setPositiveButton(R.string.live_broadcast_end_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissEndAlert();
                    presenter.close();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            presenter.close();
        }
    }

    @Override
    public StatContract getStatView(boolean show) {
        // The view is created but not added to any holder or to attachedViews, so lifecycle calls
        // do not reach it.
        return new StatView(getContext());
    }

    @Override
    public void clearContent() {
        // Destroys the presenter and clears each overlay's content, but leaves the overlays
        // attached.
        if (presenter != null) {
            presenter.destroy();
        }

        for (BaseView view : attachedViews) {
            view.clearContent();
        }

        // Only keyboardLayoutListener is removed here; a helper from setupFullscreenKeyboard stays
        // registered.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);

        hideKeyboard(activity);
    }

    @Override
    public NowContract getNowView(boolean animate) {
        nowView = new NowView(getContext());

        // Fills the top-center holder with a 12 px left gap that separates it from the spectators
        // view on its left.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Screen.toPx(56));
        params.setMargins(Screen.toPx(12.0f), 0, 0, 0);

        nowView.setLayoutParams(params);

        topCenterHolder.addView(nowView);

        if (animate) {
            nowView.setAlpha(0.0f);
            nowView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
        }

        // A tap on the now view also asks the presenter to retry.
        nowView.setOnClickListener(v -> getPresenter().retry());

        attachedViews.add(nowView);

        return nowView;
    }

    public void toggleControls() {
        // Flips the state first, so animateOverlays receives the new visibility.
        controlsVisible = !controlsVisible;
        animateOverlays(controlsVisible, false);
    }

    @Override
    public BroadcastContract getPresenter() {
        return presenter;
    }

    public WriteViewContract getWrite() {
        return writeView;
    }

    @Override
    public void hideAll() {
        // Despite its name, this reveals the close button, and only when it is not already
        // visible, so repeated calls do not restart the fade.
        if (closeButton.getVisibility() != VISIBLE) {
            // Clears any listener left on the button's animator by an earlier animation so it
            // cannot act after the button is shown again.
            closeButton.animate().setListener(null).start();

            closeButton.setVisibility(View.VISIBLE);
            closeButton.setAlpha(0.0f);
            closeButton.animate().alpha(1.0f).setDuration(500).start();
        }
    }

    @Override
    public void showAll() {
        // Fades the close button out over 300 ms, the reverse of hideAll.
        ViewAnimationExtKt.fadeOut(closeButton, 300L, true);
    }

    @Override
    public void setCounterVisibility(boolean show) {
        // The bar is revealed only from GONE, so a bar that is already showing or fading in is not
        // restarted.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setAlpha(0.0f);
            // The 900 ms start delay holds the bar back before its 300 ms fade-in.
            progressBar.animate()
                    .alpha(1.0f)
                    .setStartDelay(900)
                    .setDuration(300)
                    .start();
        }
    }

    @Override
    public CounterViewContract getCounterView(boolean animate) {
        counterView = new CounterView(getContext());
        counterView.setCadreBottomOffset(cadreBottomOffset);

        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        counterView.setLayoutParams(params);
        // The cancel position from the field is handed to the counter view when it is built.
        counterView.setCancelPosition(cancelPosition);
        mainHolder.addView(counterView, 0);

        if (animate) {
            counterView.setAlpha(0.0f);
            counterView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
        }

        attachedViews.add(counterView);

        return counterView;
    }

    /**
     * Lets the input, the presenter and the end screen handle back first;
     * otherwise asks to end the broadcast.
     */
    @Override
    public boolean handleBackPressed() {
        // A focused write input makes back return true without opening a dialog.
        boolean writeFocused = writeView != null && writeView.isInputFocused();
        boolean isLive = writeFocused || presenter.isLive();
        if (!isLive) {
            if (endBroadcastView != null) {
                isLive = endBroadcastView.handleBackPressed();
            }
            if (!isLive) {
                confirmEndBroadcast();
                isLive = true;
            }
        }
        // Every branch ends with true, so this method always reports back as handled.
        return isLive;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting routes the gesture to this view's onTouchEvent; letting it pass leaves it
        // to the child views.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getRawY();
                touchDownX = event.getRawX();

                // hitTest runs against the parent, so a touch on any overlay child goes to that
                // child and only touches on empty space are intercepted.
                if (TouchHelper.hitTest(event.getRawX(), event.getRawY(), (ViewGroup) getParent())) {
                    break;
                } else {
                    return true;
                }
            case MotionEvent.ACTION_MOVE:

                // A recorded start means the gesture is already tracked; otherwise the move is
                // treated as the start, as after a cancel.
                if (touchDownY != 0) break;
                touchDownY = event.getRawY();
                touchDownX = event.getRawX();

                if (TouchHelper.hitTest(event.getRawX(), event.getRawY(), (ViewGroup) getParent())) {
                    break;
                } else {
                    return true;
                }
            // These actions end or split the gesture, so the start is cleared and no tap is
            // recognised from it.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                touchDownY = 0;
                touchDownX = 0;
                break;
        }
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // Size changes, such as those caused by the keyboard, hide the write view's mask button
        // until hideProgress sets detached.
        if (!detached && writeView != null) {
            writeView.hideMaskButton();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While the write input has focus, the down event is consumed and marked, so its release
        // only clears the flag instead of toggling the controls.
        if (event.getAction() == MotionEvent.ACTION_DOWN && writeView != null && writeView.isInputFocused()) {
            touchConsumed = true;
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getRawY();
                touchDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                // The release counts as a tap only when the flag is clear; otherwise the flag is
                // reset and the release is skipped once.
                if (!touchConsumed) {
                    handleTouchRelease(event);
                } else {
                    touchConsumed = false;

                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Same recovery as in onInterceptTouchEvent: a move with no recorded start becomes
                // the start point.
                if (touchDownY != 0) break;

                touchDownY = event.getRawY();
                touchDownX = event.getRawX();

                break;
            case MotionEvent.ACTION_CANCEL:
                touchDownY = 0;
                touchDownX = 0;
                break;
        }

        return false;
    }

    @Override
    public DonationViewContract getDonationView(boolean animate) {
        donationView = new DonationView(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        // The 64 dp top margin keeps the donation view below the top strip.
        params.topMargin = Screen.dp(64.0f);
        donationView.setLayoutParams(params);

        mainHolder.addView(donationView, 0);

        if (animate) {
            donationView.setAlpha(0.0f);
            donationView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
        }

        attachedViews.add(donationView);

        return donationView;
    }

    @Override
    public void setNowVisibility(boolean show) {
        // Showing fades the fades back to their resting alphas over 300 ms, while hiding sets both
        // to full opacity at once.
        if (show) {
            fadeBottomView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();

            fadeUpView.animate()
                    .alpha(0.5f)
                    .setDuration(300)
                    .start();
        } else {
            fadeBottomView.setAlpha(1.0f);
            fadeUpView.setAlpha(1.0f);
        }
    }

    @Override
    public void setSpectatorsVisibility(boolean show) {
        // Showing fades both fades out over 300 ms, while hiding sets them to 0 instantly.
        if (show) {
            fadeBottomView.animate()
                    .alpha(0.0f)
                    .setDuration(300)
                    .start();

            fadeUpView.animate()
                    .alpha(0.0f)
                    .setDuration(300)
                    .start();
        } else {
            fadeBottomView.setAlpha(0.0f);
            fadeUpView.setAlpha(0.0f);
        }
    }

    @Override
    public void setStatVisibility(boolean show) {
        if (show) {
            // The background fades from translucent black to transparent over one second.
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(this, "backgroundColor", 0x99000000, 0x00000000);
            colorAnimation.setDuration(1000);
            // ArgbEvaluator blends each colour channel separately; plain int interpolation of the
            // packed value would pass through unrelated colours.
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
        } else {
            setBackgroundColor(0x00000000);
        }
    }

    @Override
    public void setChatVisibility(boolean show) {
        if (chatView != null) {
            if (show) {
                chatView.animate().translationY(0f)
                        .alpha(1.0f)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(150)
                        .start();
            } else {
                // Hiding slides the chat 100 dp up in 150 ms and leaves its alpha at 1.
                chatView.animate().translationY(-Screen.dp(100.0f))
                        .alpha(1.0f)
                        .setDuration(150)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        }
    }

    @Override
    public void setDonationVisibility(boolean show) {
        if (donationView != null) {
            if (show) {
                // Toggles layout visibility directly, so a hidden donation view also gives up its
                // space.
                donationView.setVisibility(View.VISIBLE);
            } else {
                donationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setFlyVisibility(boolean show) {
        if (flyView != null) {
            if (show) {
                flyView.animate().translationY(0f)
                        .alpha(1.0f)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(150)
                        .start();
            } else {
                flyView.animate().translationY(-Screen.dp(100.0f))
                        .alpha(1.0f)
                        .setDuration(150)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        }
    }

    @Override
    public void setPresenter(BroadcastContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress() {
        // Pauses the presenter, forwards showProgress to each overlay, registers
        // keyboardLayoutListener again and closes the keyboard.
        if (presenter != null) {
            presenter.pause();
        }

        for (BaseView view : attachedViews) {
            view.showProgress();
        }

        // This undoes the removal done by hideProgress or clearContent.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        hideKeyboard(activity);
    }

    @Override
    public void setWriteVisibility(boolean show) {
        if (show) {
            // The reverse of setStatVisibility: it dims from transparent to translucent black over
            // 500 ms, and when not shown it jumps straight to the dimmed colour.
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(this, "backgroundColor", 0x00000000, 0x99000000);
            colorAnimation.setDuration(500);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
        } else {
            setBackgroundColor(0x99000000);
        }
    }

    @Override
    public BroadcastErrorViewContract getBroadcastErrorView(boolean animate) {
        // A full-size overlay inserted beneath the others, like the end-broadcast view.
        broadcastErrorView = new BroadcastErrorView(getContext());

        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        broadcastErrorView.setLayoutParams(params);

        mainHolder.addView(broadcastErrorView, 0);

        if (animate) {
            broadcastErrorView.setAlpha(0.0f);
            broadcastErrorView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
        }

        attachedViews.add(broadcastErrorView);

        return broadcastErrorView;
    }

    @Override
    public EndBroadcastContract getEndBroadcastView(boolean animate) {
        // handleBackPressed asks the instance stored in this field to handle back before it opens
        // the end dialog.
        endBroadcastView = new EndBroadcastView(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        endBroadcastView.setLayoutParams(params);

        mainHolder.addView(endBroadcastView, 0);

        if (animate) {
            endBroadcastView.setAlpha(0.0f);
            endBroadcastView.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
        }

        // Like the other factories, this registers the view so onBack removes it.
        attachedViews.add(endBroadcastView);

        return endBroadcastView;
    }
}
