/*
 * Stacks a full-size LiveViewPager and a hidden RecommendedView in one FrameLayout. The pager's
 * page-change listener calls selectPage, which makes the LiveView on the new page current and
 * starts its presenter while the adapter pauses the rest. Host calls (pause, reconnect, stop,
 * release, back) go first to the swipe presenter, then to the current LiveView's presenter.
 * setPagerAdapter must run before any page is selected or the hint is shown, since both read the
 * adapter field. The swipeLocked flag keeps paging off until unlockSwipe, whatever
 * setPagingEnabled is told.
 */
package com.vk.libvideo.live.views.liveswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.vk.libvideo.a0.LiveAnimationController;
import com.vk.libvideo.live.views.live.LiveView;
import com.vk.libvideo.live.views.recommended.RecommendedView;
import com.vk.libvideo.live.views.recommended.RecommendedViewContract;

/**
 * The live screen's content: a pager of lives (LiveView pages, swiped sideways) and the list of
 * recommended lives over it. The page on screen is the current live: it plays, the others wait.
 */
public class LiveSwipeView extends FrameLayout implements LiveSwipeContract {
    /**
     * Also holds the current LiveView (curLiveView), which every lifecycle method here reads
     * through getCurrentLiveView.
     */
    private final LiveViewPager pager;
    private final RecommendedView recommendedView;
    private LiveSwipePresenterContract presenter;
    private LiveSwipePagerAdapter adapter;
    private Window window;
    private LiveAnimationController animationController;
    /**
     * Changed only by lockSwipe and unlockSwipe; while it is true, setPagingEnabled cannot turn
     * paging back on.
     */
    private boolean swipeLocked;

    public LiveSwipeView(Context context) {
        this(context, null);
    }

    public LiveSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new LiveViewPager(context);
        // A view saves and restores its state only if it has an id; the pager is built in code, so
        // it gets a generated one.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the pager, so it draws on top of it; it stays GONE until showRecommended.
        recommendedView = new RecommendedView(context);
        recommendedView.setVisibility(View.GONE);
        addView(recommendedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for finger swipes and for setCurrentItem calls such as
                // setSelectedPosition.
                selectPage(position);
            }
        });
    }

    /** The live of the chosen page becomes the current one and plays; the others let their players go. */
    private void selectPage(int position) {
        LiveView selected = null;
        // ViewPager keeps only the pages near the current one as children, so the loop asks the
        // adapter which child sits at position. This matches only if the adapter's getItemPosition
        // returns real indices, not POSITION_UNCHANGED (-1).
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof LiveView && adapter.getItemPosition(child) == position) {
                selected = (LiveView) child;
            }
        }
        // If the page is not built yet, or the same live is selected again, nothing changes, so a
        // live that is already playing is not restarted.
        if (selected == null || selected == pager.getCurLiveView()) return;
        pager.setCurLiveView(selected);
        // The other lives are paused before the new one is started, so only the selected live is
        // told to start.
        adapter.pauseOtherLives(selected);
        // Current and active are set before start is called.
        selected.getPresenter().setCurrent(true);
        selected.getPresenter().setActive(true);
        selected.getPresenter().start();
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    @Override
    public Window getDialogWindow() {
        return window;
    }

    public void setLiveAnimationController(LiveAnimationController controller) {
        this.animationController = controller;
    }

    @Override
    public void setPresenter(LiveSwipePresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public LiveSwipePresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public void setPagerAdapter(LiveSwipePagerAdapter adapter) {
        this.adapter = adapter;
        // The adapter gets the pager before the pager gets the adapter, so the adapter can already
        // reach it when the pager first asks for pages.
        adapter.setViewPager(pager);
        pager.setAdapter(adapter);
    }

    @Override
    public void setSelectedPosition(int position) {
        // Animated; if the position differs, onPageSelected then runs selectPage.
        pager.setCurrentItem(position, true);
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        // Example: after lockSwipe, setPagingEnabled(true) still yields false.
        pager.setPagingEnabled(enabled && !swipeLocked);
    }

    @Override
    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    public LiveView getCurrentLiveView() {
        return pager.getCurLiveView();
    }

    @Override
    public RecommendedViewContract getRecommendedView() {
        return recommendedView;
    }

    @Override
    public void showRecommended() {
        recommendedView.setVisibility(View.VISIBLE);
        presenter.mergeRecommended();
    }

    @Override
    public boolean isRecommendedShown() {
        return recommendedView.getVisibility() == View.VISIBLE;
    }

    /** The hint to swipe to another live: the pager shows the edge of the next page. */
    @Override
    public void showSwipeHint() {
        // Runs only when a next page exists and the pager accepts the fake drag. With current item
        // 2 of 3 pages, 3 < 3 fails and no hint is shown. beginFakeDrag returns false while a real
        // drag is in progress.
        if (pager.getCurrentItem() + 1 < adapter.getCount() && pager.beginFakeDrag()) {
            // Goes from 0 up to a quarter of the width and back to 0: for a 1080 px pager it pulls
            // 270 px and returns.
            ValueAnimator animator = ValueAnimator.ofInt(0, pager.getWidth() / 4, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int dragged;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // fakeDragBy takes a delta. dragged - value is negative while value grows,
                    // which scrolls toward the next page, and positive on the way back. The
                    // isFakeDragging check skips steps if the drag was already ended.
                    if (pager.isFakeDragging()) pager.fakeDragBy(dragged - value);
                    dragged = value;
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The deltas sum to zero, so ending the drag leaves the pager on the same
                    // page.
                    if (pager.isFakeDragging()) pager.endFakeDrag();
                }
            });
            animator.start();
        }
    }

    public void lockSwipe() {
        swipeLocked = true;
        // Calls the pager directly, so the swipeLocked check in setPagingEnabled does not apply
        // here.
        pager.setPagingEnabled(false);
    }

    public void unlockSwipe() {
        swipeLocked = false;
        // Turns paging on even if setPagingEnabled(false) was the last call.
        pager.setPagingEnabled(true);
    }

    public boolean isDragging() {
        // Reports only the hint's fake drag, not a drag by the user's finger.
        return pager.isFakeDragging();
    }

    /** Back closes the recommended list first; otherwise the current live handles it (or the dialog closes). */
    public boolean onBackPressed() {
        // Returns true when back was consumed; false leaves it to the caller.
        if (isRecommendedShown()) {
            recommendedView.setVisibility(View.GONE);
            return true;
        }
        LiveView live = getCurrentLiveView();
        return live != null && live.onBackPressed();
    }

    /** The menu key: the current live's menu. The menu of a live is not in this build. */
    public void openMenu(String ownerId) {
    }

    public void pause() {
        // If no live is current yet (no page selected), only the swipe presenter is paused.
        presenter.pauseLive();
        LiveView live = getCurrentLiveView();
        if (live != null) live.getPresenter().pause();
    }

    /** After the activity was stopped: the current live plays again. */
    public void reconnect() {
        presenter.resumeLive();
        LiveView live = getCurrentLiveView();
        if (live != null) live.getPresenter().start();
    }

    public void stop() {
        // Only the swipe presenter is stopped; the current live's presenter is not told.
        presenter.stop();
    }

    public void release() {
        presenter.destroy();
        LiveView live = getCurrentLiveView();
        if (live != null) {
            // The player is released before the presenter is destroyed.
            live.getPresenter().releasePlayer();
            live.getPresenter().destroy();
        }
    }

    @Override
    public void clearContent() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }
}
