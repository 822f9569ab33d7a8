/*
 * Presenter operations for the swipe screen: the pager adapter reads the lifecycle handler and
 * close provider from it for each page, and callers can merge recommendations, select an owner, or
 * pause and resume playback.
 */
package com.vk.libvideo.live.views.liveswipe;

import com.vk.core.widget.LifecycleHandler;
import com.vk.libvideo.a0.LiveCloseProvider;
import com.vk.libvideo.live.base.BasePresenter;

public interface LiveSwipePresenterContract extends BasePresenter {
    LifecycleHandler getLifecycleHandler();

    LiveCloseProvider getCloseProvider();

    void onLiveClosed();

    void selectOwner(int position);

    void mergeRecommended();

    void pauseLive();

    void resumeLive();
}
